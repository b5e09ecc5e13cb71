package org.galsavik.meet.updateversion.model;

/** The version answer's "inviteUser" object; the app reads none of its fields. */
public class InviteUser {
}
