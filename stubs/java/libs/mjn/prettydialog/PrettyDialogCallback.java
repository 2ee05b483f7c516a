// Replacement for the PrettyDialog library, which no registry serves: a button's click callback.
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {

    void onClick();
}
