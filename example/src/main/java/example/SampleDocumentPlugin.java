package example;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.sdk.mpscmm.mscon.extpoint.documentedit.IDocumentPlugin;
import kd.sdk.mpscmm.mscon.extpoint.documentedit.events.BeforeReplaceVariableEvent;

/**
 * The sample contract's extension plug-in, configured on its documentedit operation: fills the
 * print date, which no field of the bill holds.
 */
public class SampleDocumentPlugin implements IDocumentPlugin {
    @Override
    public void beforeReplaceVariable(BeforeReplaceVariableEvent event) {
        if ("variable_printdate".equals(event.getMark())) {
            event.setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        }
    }
}
