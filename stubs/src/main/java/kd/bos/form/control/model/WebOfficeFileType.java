// Stand-in for the Cosmic platform: kinds of document the WebOffice control can create.
package kd.bos.form.control.model;

public enum WebOfficeFileType {
    word,
    excel,
    ppt
}
