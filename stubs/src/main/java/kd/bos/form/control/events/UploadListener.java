// Stand-in for the Cosmic platform: listens to files a control uploaded.
package kd.bos.form.control.events;

public interface UploadListener {
    void afterUpload(UploadEvent evt);
}
