/*
 * Drives the sample contract through document editing in host form views and prints each step. It
 * opens the bill, runs documentedit to list the bill's documents, picks one by name and reads the
 * editor that opens. It then replaces the variables and saves. Next it runs save as once for each
 * of four name, type and position targets, with saveAs filling the dialog for each one. Finally it
 * reopens the bill and starts a new document. The helpers keep no shared state, and each one works
 * only on the view it is given.
 */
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
        // The dialog lists the bill's documents, and the row whose name matches is selected next.
        // row throws IllegalArgumentException when no row has that name.
        FormView select = openDocuments(billView);
        ((EntryGrid) select.getControl("entryentity")).selectRows(row(select, "合同正文.docx"));
        select.click("btnok");
        // After confirming, the editor is read as the bill view's child, not as a child of the
        // dialog.
        FormView edit = billView.getChildView();
        printEditor(edit);

        System.out.println("== Replace variables");
        edit.click("btn_replace");
        WebOffice webOffice = edit.getControl("webofficeap");
        for (WebOfficeMark mark : webOffice.getMarks()) {
            System.out.println("  " + mark.getMark() + " = " + mark.getValue());
        }
        // Table variables come back as rows of strings keyed by mark, and each row is printed with
        // its cells joined by bars.
        webOffice.getTables().forEach((mark, table) -> {
            System.out.println("  " + mark + " (table):");
            for (String[] line : table) {
                System.out.println("    " + String.join(" | ", line));
            }
        });
        System.out.println("  notification: " + last(edit));

        System.out.println("== Save: the edited file goes back over its attachment");
        edit.click("bar_save");
        System.out.println("  notification: " + last(edit));

        System.out.println("== Save as");
        for (String[] target : new String[][]{{"合同正文-签署版", "docx", "attachmentpanel"},
                {"明细说明", "docx", "entryfile"}, {"合同正文-归档", "pdf", "attachmentpanel"}, {"合同正文-本地", "docx", "local"}}) {
            // Counting the notifications before each save as means the line prints only a
            // notification raised by that call, and an empty string otherwise, so an older
            // notification is not printed again.
            int shown = edit.getNotifications().size();
            saveAs(edit, target[0], target[1], target[2]);
            System.out.println("  " + target[0] + "." + target[1] + " -> " + target[2] + ": "
                    + (edit.getNotifications().size() > shown ? last(edit) : "") + " editor caption "
                    + ((WebOffice) edit.getControl("webofficeap")).getCaption());
        }
        System.out.println("  handed out for download: " + edit.getDownloadUrl());

        System.out.println("== New: the bill's documents again, then a new document");
        // openBill builds a new view, so documentedit lists the bill's documents as they stand
        // after the saves above.
        billView = openBill(bill);
        openDocuments(billView).click("btnnew");
        printEditor(billView.getChildView());
    }

    /** Clicks Save as, fills the dialog and confirms it. */
    public static FormView saveAs(FormView edit, String fileName, String type, String position) {
        edit.click("bar_saveas");
        FormView dialog = edit.getChildView();
        dialog.getModel().setValue("filename", fileName);
        dialog.getModel().setValue("type", type);
        dialog.getModel().setValue("position", position);
        dialog.click("btnok");
        return dialog;
    }

    public static FormView openBill(DynamicObject bill) {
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

    /**
     * Searches the entryentity rows in order: with rows named A, B and C, asking for C returns 2.
     * When nothing matches it throws IllegalArgumentException carrying the name.
     */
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

    /**
     * Returns the newest notification, or null when the view has raised none.
     */
    static String last(FormView view) {
        return view.getNotifications().isEmpty() ? null : view.getNotifications().get(view.getNotifications().size() - 1);
    }
}
