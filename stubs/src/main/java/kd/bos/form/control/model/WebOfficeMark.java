// Stand-in for the Cosmic platform: a bookmark of a WebOffice document and the text to put there.
package kd.bos.form.control.model;

public class WebOfficeMark {
    private final String mark;
    private final String value;

    public WebOfficeMark(String mark, String value) {
        this.mark = mark;
        this.value = value;
    }

    public String getMark() {
        return mark;
    }

    public String getValue() {
        return value;
    }
}
