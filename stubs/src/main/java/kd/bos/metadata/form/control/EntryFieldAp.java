// Stand-in for the Cosmic platform: the layout of a field of an entry's grid.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class EntryFieldAp extends ControlAp<EntryFieldAp> {
}
