/*
 * A dialog with one fixed message label and an OK button that disposes it; the caller chooses its
 * owner and whether it is modal.
 */
package SolmeVik;

/**
 * Tells that the chosen file has been converted. OK closes it and leaves the chooser ready for
 * the next file.
 */
public class NewJDialog extends javax.swing.JDialog {
    
    /** Creates new form NewJDialog */
    public NewJDialog(java.awt.Frame parent, boolean modal) {
        // The parent frame becomes the owner and modal decides whether showing the dialog blocks
        // input to other windows; components are built only after this call because initComponents
        // works on this dialog's content pane.
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        
        // Closing by the window's close button disposes the dialog the same way OK does, so either
        // path releases it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Item.dat Analizer");
        setResizable(false);
        
        jLabel1.setText("変換しました");
        
        jButton1.setText("OK");
        // The anonymous listener only forwards to jButton1ActionPerformed, so the OK behaviour
        // lives in one method.
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both groups stack the label above the button, centred against each other, with default
        // gaps to the container edges.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.CENTER)
                    .add(jLabel1)
                    .add(jButton1))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButton1)
                .addContainerGap())
        );
        
        // pack sizes the non-resizable dialog to the layout's preferred size; without it the
        // dialog would open with no usable size.
        pack();
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        // dispose releases the native window, and for a modal dialog it also returns control to
        // whoever called setVisible(true).
        dispose();
    }
    
    
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    
}
