// Stand-in for the Cosmic platform: keys and statuses of the file preview (conversion) answer.
package kd.bos.fileservice.enums;

public enum PreviewParams {
    STATUS("status"),
    RESULT("result"),
    ERROR("error"),
    XLSX_SUCCESS("xlsxSuccess"),
    PDF_SUCCESS("pdfSuccess"),
    NOT_NEED_CHANGE("notNeedChange");

    private final String enumName;

    PreviewParams(String enumName) {
        this.enumName = enumName;
    }

    public String getEnumName() {
        return enumName;
    }
}
