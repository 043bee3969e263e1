// Stand-in for the Cosmic platform: an answer of the editor that no plug-in here reads.
package kd.bos.form.control.events.webOffice.event;

import java.util.EventObject;

public class WebOfficeOpenStatusEvent extends EventObject {
    public WebOfficeOpenStatusEvent(Object source) {
        super(source);
    }
}
