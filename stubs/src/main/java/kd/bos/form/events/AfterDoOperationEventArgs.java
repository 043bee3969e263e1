// Stand-in for the Cosmic platform: an operation of the form was done, with the parameters its layout gives it.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.Map;

public class AfterDoOperationEventArgs extends EventObject {
    private final String operateKey;
    private final Map<String, Object> parameters;

    public AfterDoOperationEventArgs(Object source, String operateKey, Map<String, Object> parameters) {
        super(source);
        this.operateKey = operateKey;
        this.parameters = parameters;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
