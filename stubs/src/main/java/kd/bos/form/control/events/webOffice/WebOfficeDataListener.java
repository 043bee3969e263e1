// Stand-in for the Cosmic platform: listens to the answers of the web office editor.
package kd.bos.form.control.events.webOffice;

import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkCheckEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkValueEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeCheckboxEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeDocChangeEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeIsFieldReviseEvent;
import kd.bos.form.control.events.webOffice.event.WebOfficeOpenStatusEvent;

public interface WebOfficeDataListener {
    void onGetAllBookmarks(WebOfficeBookmarkEvent e);

    void onGetBookmarkCheckResult(WebOfficeBookmarkCheckEvent e);

    void onGetTextByBookmark(WebOfficeBookmarkValueEvent e);

    void onGetAllCheckBoxes(WebOfficeCheckboxEvent e);

    void onIsFieldRevise(WebOfficeIsFieldReviseEvent e);

    void onSendOpenStatus(WebOfficeOpenStatusEvent e);

    void onGetDocChangeCheckResult(WebOfficeDocChangeEvent e);
}
