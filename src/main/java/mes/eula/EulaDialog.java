/*
 * Shows a modal licence dialog in which the user picks a language, reads the matching agreement
 * text and can confirm only after ticking a checkbox. The Language enum loads every text once from
 * UTF-8 resources beside this class, and the chooser is filled in enum order, so a chooser index
 * always equals a Language ordinal; getSelectedLanguage and selectDefaultLanguage depend on that.
 * The constructor builds the widgets, then customizeComponents disables OK, fills the chooser,
 * selects a language from the JVM default locale, shows its text and sets the icon. Callers read
 * accepted once the dialog closes.
 */
package mes.eula;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

public class EulaDialog extends javax.swing.JDialog {

    
    /**
    Flag indicating whether the EULA was accepted
    or not.
    */
    public boolean accepted = false;
    
    /**
    A list containing the available languages for the EULA.
    */
    private enum Language {
        /**
         * Each constant's text is read in its constructor, so all files are loaded when the enum
         * is first used, and declaration order fixes both chooser order and the index mapping.
         */
        ENGLISH     ("English",     Locale.ENGLISH,     "MES_EULA_UTF8_EN.txt"),
        CHINESE     ("Chinese",     Locale.CHINESE,     "MES_EULA_UTF8_CN.txt");
        
        /**
        Language name as to be displayed.
        */
        private final String name;
        
        /**
        Language code according to ISO 639.
        */
        private final String languageCode;
        
        /**
        End-user license agreement text in this language.
        */
        private final String eulaText;
        
        private Language(final String name, final Locale locale, String eulaTextFilename) {
            this.name = name;
            // Locale.getLanguage yields the ISO 639 code, e.g. "en" for Locale.ENGLISH and "zh"
            // for Locale.CHINESE, which selectDefaultLanguage compares with the default locale.
            this.languageCode = locale.getLanguage();
            this.eulaText = readEulaTextFromFile(eulaTextFilename);
        }
        
        public String getEulaText() {
            return this.eulaText;
        }
        
        /**
         * The resource name has no leading slash, so it resolves in this class's package; every
         * line is appended with "\n", so CRLF files come back with plain newlines and a trailing
         * newline, and an IOException returns whatever was read so far.
         */
        private String readEulaTextFromFile(final String fileName) {
            InputStream inputStream = this.getClass().getResourceAsStream(fileName);
            StringBuilder strBuilder = new StringBuilder();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    strBuilder.append(inputLine);
                    strBuilder.append("\n");
                }
            } catch (IOException ex) {
                // Ignore
            }

            return strBuilder.toString();
        }
    }
    
    /**
     * Creates a new application-modal {@code EulaDialog} dialog.
     */
    public EulaDialog() {
        super();
        initComponents();
        customizeComponents();
        // Centring on screen uses the size computed by pack() in initComponents, so it must come
        // after that call.
        this.setLocationRelativeTo(null);
        // With application modality, setVisible(true) blocks the caller until dispose() runs,
        // which is what lets the caller read accepted afterwards.
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    }
    
    /**
    Customize GUI components .
    */
    private void customizeComponents() {
        // OK stays disabled until the accept checkbox is ticked, which its handler toggles.
        jOkButton.setEnabled(false);
        // The chooser has to be filled before selectDefaultLanguage sets an index on it, since an
        // index outside its items is rejected.
        initLanguageChooser();
        selectDefaultLanguageAndUpdateText();
        setFrameIcon();
    }
    
    /**
    Initializes the language choser with the available 
    EULA languages.
    */
    private void initLanguageChooser() {
        // Starting from an empty chooser keeps item index 0 aligned with the first Language
        // constant.
        jLanguageChooser.removeAllItems();
        final String [] languages = getLanguagesAsOptions();
        for (String language : languages) {
            jLanguageChooser.addItem(language);
        }
    }
    
    /**
    Sets the dialog's frame icon.
    */
    private void setFrameIcon() {
        // Set frame icon
        final ImageIcon imageIcon = new ImageIcon(getClass().getResource("MES_Logo-Favicon.gif"));
        this.setIconImage(imageIcon.getImage());
    }
    
    /**
    Returns the available languages for the EULA.
    These languages can be used as selection options.
    */
    private String[] getLanguagesAsOptions() {
        final Language [] values = Language.values();
        final String [] optionTexts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Display names are taken in values() order, the same order getSelectedLanguage uses
            // to map back.
            optionTexts[i] = values[i].name;
        }
        return optionTexts;
    }
    
    /**
    Updates the EULA text to match the selected language.
    */
    private void updateEulaText() {
        Language language = getSelectedLanguage();
        if (language != null) {
            jEulaText.setText(language.getEulaText());
            // Collapsing the selection at 0 moves the caret to the start so the scroll pane shows
            // the top of the new text.
            jEulaText.setSelectionStart(0);
            jEulaText.setSelectionEnd(0);
        }
    }
    
    /**
    Returns the selected EULA text language
    if valid, {@code null} otherwise.
    */
    private Language getSelectedLanguage() {
        int ixSelectedLanguage = jLanguageChooser.getSelectedIndex();
        // getSelectedIndex returns -1 when nothing is selected; that yields null and
        // updateEulaText then leaves the text unchanged.
        if (0 <= ixSelectedLanguage && ixSelectedLanguage < Language.values().length) {
            return Language.values()[ixSelectedLanguage];
        } else {
            return null;
        }
    }
    
    /**
    Selects the default language and updates the displayed EULA text.
    */
    private void selectDefaultLanguageAndUpdateText() {
        // Updating explicitly makes the text match the selection whether or not setting the index
        // fires the chooser's listener.
        selectDefaultLanguage();
        updateEulaText();
    }
    
    /**
    Selects the language corresponding to the current locale
    or English if this is not available.
    */
    private void selectDefaultLanguage() {

        // Get current locale language
        String currentLocaleLanguage =  Locale.getDefault().getLanguage();
        
        // Check whether there is a EULA text with the same language and 
        // select it as the default one if necessary.
        for (Language language : Language.values()) {
            // Example: default locale zh_CN gives "zh", matching CHINESE, so index 1 is selected;
            // fr_FR matches nothing and the loop ends, falling back to ENGLISH at index 0.
            if (currentLocaleLanguage.equals(language.languageCode)) {
                jLanguageChooser.setSelectedIndex(language.ordinal());
                return;
            }
        }
        
        // Fall back to English
        jLanguageChooser.setSelectedIndex(Language.ENGLISH.ordinal());
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTopPanel = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLanguageChooser = new javax.swing.JComboBox<>();
        jScrollPane1 = new javax.swing.JScrollPane();
        jEulaText = new javax.swing.JTextArea();
        jPanel3 = new javax.swing.JPanel();
        jAcceptCheckbox = new javax.swing.JCheckBox();
        jButtonPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jOkButton = new javax.swing.JButton();
        jCancelButton = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog without touching accepted, the same
        // outcome as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("End-User License Agreement");
        // pack() uses this preferred size, so the dialog opens at 800x600.
        setPreferredSize(new java.awt.Dimension(800, 600));
        getContentPane().setLayout(new java.awt.BorderLayout(5, 5));

        jTopPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 0, 10));
        jTopPanel.setLayout(new java.awt.BorderLayout());

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setText("Please choose your language:");
        jPanel2.add(jLabel1);

        // Each selection in the chooser re-renders the text for the chosen language.
        jLanguageChooser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jLanguageChooserActionPerformed(evt);
            }
        });
        jPanel2.add(jLanguageChooser);

        jTopPanel.add(jPanel2, java.awt.BorderLayout.NORTH);

        jEulaText.setEditable(false);
        jEulaText.setColumns(20);
        // Word wrap style is not enabled, so long lines wrap at any character.
        jEulaText.setLineWrap(true);
        jEulaText.setRows(5);
        // This text is replaced by updateEulaText during the constructor.
        jEulaText.setText("Hello Text");
        jScrollPane1.setViewportView(jEulaText);

        jTopPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jAcceptCheckbox.setText("I accept the End-User License Agreement");
        jAcceptCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jAcceptCheckboxActionPerformed(evt);
            }
        });
        jPanel3.add(jAcceptCheckbox);

        jTopPanel.add(jPanel3, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jTopPanel, java.awt.BorderLayout.CENTER);

        jButtonPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 10, 10));
        jButtonPanel.setLayout(new java.awt.BorderLayout());

        // One row with as many columns as buttons and a 5 px gap; GridLayout gives every cell the
        // same size, so Cancel matches OK's 100 px preferred width.
        jPanel1.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        jOkButton.setText("Ok");
        jOkButton.setPreferredSize(new java.awt.Dimension(100, 23));
        jOkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jOkButtonActionPerformed(evt);
            }
        });
        jPanel1.add(jOkButton);

        jCancelButton.setText("Cancel");
        jCancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCancelButtonActionPerformed(evt);
            }
        });
        jPanel1.add(jCancelButton);

        jButtonPanel.add(jPanel1, java.awt.BorderLayout.EAST);

        getContentPane().add(jButtonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jOkButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jOkButtonActionPerformed
        // This is the only place accepted becomes true; dispose() then releases the blocked modal
        // caller.
        this.accepted = true;
        dispose();
    }//GEN-LAST:event_jOkButtonActionPerformed

    private void jCancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCancelButtonActionPerformed
        dispose();
    }//GEN-LAST:event_jCancelButtonActionPerformed

    private void jAcceptCheckboxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jAcceptCheckboxActionPerformed
        // The state is read from the event source, so unticking the box disables OK again.
        AbstractButton abstractButton = (AbstractButton) evt.getSource();
        boolean checkboxSelected = abstractButton.getModel().isSelected();
        jOkButton.setEnabled(checkboxSelected);
    }//GEN-LAST:event_jAcceptCheckboxActionPerformed

    private void jLanguageChooserActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jLanguageChooserActionPerformed
        updateEulaText();
    }//GEN-LAST:event_jLanguageChooserActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Nimbus is used only if installed; otherwise the default look and feel stays, and any
            // failure is only logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(EulaDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(EulaDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(EulaDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(EulaDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // The dialog is built and shown on the event dispatch thread, as Swing requires; this
            // entry point does not read accepted.
            public void run() {
                EulaDialog dialog = new EulaDialog();
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JCheckBox jAcceptCheckbox;
    private javax.swing.JPanel jButtonPanel;
    private javax.swing.JButton jCancelButton;
    private javax.swing.JTextArea jEulaText;
    private javax.swing.JLabel jLabel1;
    /**
     * Holds display names only; the selected index is mapped back to a Language by ordinal.
     */
    private javax.swing.JComboBox<String> jLanguageChooser;
    private javax.swing.JButton jOkButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel jTopPanel;
    // End of variables declaration//GEN-END:variables
}
