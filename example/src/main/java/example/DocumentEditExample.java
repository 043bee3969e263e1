package example;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.WebOffice;
import kd.bos.form.control.model.WebOfficeMark;

/**
 * Document editing as the host runs it: opens the sample contract, runs its documentedit operation,
 * picks a document, replaces the variables, saves, and saves as to each place.
 */
public class DocumentEditExample {
    public static void main(String[] args) {
        DynamicObject bill = SampleData.createContract("XS-2026-0001");
        FormView billView = openBill(bill);

        System.out.println("== Open: the bill's documents");
        FormView select = openDocuments(billView);
        select.getControl("entryentity");
        ((EntryGrid) select.getControl("entryentity")).selectRows(row(select, "合同正文.docx"));
        select.click("btnok");
        FormView edit = billView.getChildView();
        printEditor(edit);

        System.out.println("== Replace variables");
        edit.click("btn_replace");
        WebOffice webOffice = edit.getControl("webofficeap");
        for (WebOfficeMark mark : webOffice.getMarks()) {
            System.out.println("  " + mark.getMark() + " = " + mark.getValue());
        }
        webOffice.getTables().forEach((mark, table) -> {
            System.out.println("  " + mark + " (table):");
            for (String[] line : table) {
                System.out.println("    " + String.join(" | ", line));
            }
        });
        System.out.println("  notification: " + last(edit));
    }

    static FormView openBill(DynamicObject bill) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("conm_salcontract");
        parameter.setPkId(bill.getPkValue());
        return FormView.show(parameter);
    }

    /** Runs the bill's documentedit operation and prints the select dialog's list. */
    static FormView openDocuments(FormView billView) {
        billView.click("bar_documentedit");
        FormView select = billView.getChildView();
        for (DynamicObject row : select.getModel().getDataEntity().getDynamicObjectCollection("entryentity")) {
            System.out.println("  " + row.getString("name") + "  " + row.getString("size") + "  " + row.getString("path"));
        }
        return select;
    }

    static int row(FormView select, String name) {
        int i = 0;
        for (DynamicObject row : select.getModel().getDataEntity().getDynamicObjectCollection("entryentity")) {
            if (name.equals(row.getString("name"))) {
                return i;
            }
            i++;
        }
        throw new IllegalArgumentException(name);
    }

    static void printEditor(FormView edit) {
        WebOffice webOffice = edit.getControl("webofficeap");
        System.out.println("  editor: caption=" + webOffice.getCaption() + ", file=" + webOffice.getUrl()
                + ", " + webOffice.getContent().length + " bytes");
    }

    static String last(FormView view) {
        return view.getNotifications().isEmpty() ? null : view.getNotifications().get(view.getNotifications().size() - 1);
    }
}
