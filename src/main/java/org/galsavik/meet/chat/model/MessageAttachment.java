/*
 * Plain holder of one chat file's id, name, size and links; every field starts non-null, and the
 * size is kept as text.
 */
package org.galsavik.meet.chat.model;

/**
 * A file attached to a chat message.
 */
public class MessageAttachment {
    public String fileID = "";
    public String fileName = "";
    public String fileSize = "0";
    public String imageTrancodedURL = "";
    public String downloadURL = "";
}
