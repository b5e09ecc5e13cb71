/*
 * Wraps the id of a deleted shared file; SocketManager builds it from the message data and
 * MediaDeleteAdapter deletes by it.
 */
package app.code.main.socket.events;

/**
 * A shared file was deleted; data.fileId names it.
 */
public class FileDeleteEvent {
    public final Data data;

    public FileDeleteEvent(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public final String fileId;

        public Data(String fileId) {
            this.fileId = fileId;
        }

        public String getFileId() {
            return fileId;
        }
    }
}
