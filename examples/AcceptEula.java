import mes.eula.EulaDialog;

/** Does what a calling program does: shows the dialog modally, then reads the user's answer. */
public class AcceptEula {
    public static void main(String[] args) {
        EulaDialog dialog = new EulaDialog();
        dialog.setVisible(true); // blocks until the user presses Ok or Cancel, or closes the window
        System.out.println(dialog.accepted ? "EULA accepted" : "EULA declined");
    }
}
