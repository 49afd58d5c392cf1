/*
 * Converts a binary item file, picked in a file chooser, into a comma-separated file beside it.
 * The window holds only the chooser, and its approve button runs the whole conversion inside the
 * listener. Each 457-byte record is read byte by byte and checked by its leading name length. A
 * record that passes becomes one row: its name and description bytes are copied in reverse, and
 * its coded bytes are turned into text or numbers by the four byte2 lookup methods. Both streams
 * are closed before a dialog is shown, and Cancel ends the program.
 */
package SolmeVik;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MainWindow extends javax.swing.JFrame {
    
    /** Creates new form MainWindow */
    public MainWindow() {
        // Must run before the window is shown, because it creates the chooser and sizes the frame
        // with pack.
        initComponents();
        }

    private void initComponents() {
        jFileChooser1 = new javax.swing.JFileChooser();
        
        
        // Closing the frame ends the JVM, as the chooser's Cancel button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Item.dat Analizer");
        setResizable(false);
        
        // The chooser's own approve and cancel buttons fire this listener, and there is no other
        // control that starts a conversion.
        jFileChooser1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jFileChooser1ActionPerformed(evt);
            }
        });
        
        // The chooser is laid out at its preferred size both ways, so pack makes the frame exactly
        // that size.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jFileChooser1,
                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jFileChooser1,
                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        
        pack();
    }

        
    /**
     * Does the whole conversion on the thread that delivers the event, so the window stays busy
     * until the dialog appears.
     */
    private void jFileChooser1ActionPerformed(java.awt.event.ActionEvent evt) {
        // These strings are the values of JFileChooser.APPROVE_SELECTION and CANCEL_SELECTION; any
        // other command does nothing.
        if (evt.getActionCommand().equals("ApproveSelection")){
            FileInputStream fis = null;
            try {
                // If opening fails, the error is printed and nothing is written or shown.
                fis = new FileInputStream(jFileChooser1.getSelectedFile());
            } catch(Exception e) {
               e.printStackTrace();
               return;
            }
            
            byte[] ItemRecord = null;
            
            // Holds the last value returned by read across records. The outer loop stops once it
            // is -1, either at end of file or after a read error.
            int fistmp = 0;
            FileOutputStream fos = null;
            int FileNameLength = jFileChooser1.getSelectedFile().toString().length();
            // Replaces the last three characters of the path, so for example "C:\data\Item.dat"
            // becomes "C:\data\Item.csv" in the same folder, overwriting any existing file.
            String FileName = jFileChooser1.getSelectedFile().toString().substring(0,FileNameLength-3)+"csv";
            try {
                fos = new FileOutputStream(FileName);
                // The header names ten columns in Shift_JIS with a CRLF ending, matching the ten
                // fields each row writes below.
                fos.write( "名称,能力1,能力値1,能力2,能力値2,等級,素材1,素材2,素材3,説明\r\n".getBytes("SJIS"));
            } catch(Exception e) {
               // Without the CSV nothing can be saved, so the input is closed and no dialog shows.
               e.printStackTrace();
               try {
                   fis.close();
               } catch(Exception e2) {
                   e2.printStackTrace();
               }
               return;
            } 
             
            while (fistmp != -1) {
                // A fresh array per record means any bytes past end of file stay zero rather than
                // holding the previous record's data.
                ItemRecord = new byte[457];
                try {                   
                    for (int Offset=0; Offset < 457; Offset++) {
                        fistmp = fis.read();
                        ItemRecord[Offset] = (byte) fistmp;
                        // The -1 is stored as a byte before breaking, so a record that hits end of
                        // file on its first byte has byte 0 equal to -1 and fails the name-length
                        // check.
                        if (fistmp == -1) break;
                    }                     
                } catch(Exception e) {
                   // A read error ends the loop after the current, partly filled record is still
                   // processed below.
                   e.printStackTrace();
                   fistmp = -1;
                }
                
                
                // Java bytes are signed, so stored lengths 128 to 255 read as negative here.
                int NameLength = ItemRecord[0]; //最大は20、最小は0ないと思うけど万一に備えて0以下は切り捨て
                // A negative value makes the description loop write nothing. The largest value,
                // 127, copies bytes 406 down to 280, which stay inside the record.
                int ExplanationLength = ItemRecord[152]; //説明文は0以下で動作しなくなるかもしれん
                // Only name lengths 1 through 20 produce a row. Any other record is skipped whole.
                boolean GoodToConvert = 0 < NameLength & NameLength <= 20;
                
                if (GoodToConvert){                    
                    try {
                        // Copies bytes from index 20 downward. For example, a length of 3 writes
                        // bytes 20, 19 and 18, and a length of 20 stops at byte 1, so the length
                        // byte itself is never copied. The bytes are written raw, in whatever
                        // encoding the file uses.
                        for (int n = 0; n < NameLength; n++){
                            fos.write(ItemRecord,20-n,1);
                        }
                        // Commas and digits use the platform default encoding, while label text is
                        // encoded as Shift_JIS.
                        fos.write(",".getBytes());
                        // The first type and value pair comes from bytes 36 and 42, and the second
                        // from bytes 38 and 46.
                        fos.write(byte2statustype(ItemRecord[36]).getBytes("SJIS"));
                        fos.write(",".getBytes());
                        fos.write(Integer.toString(byte2status(ItemRecord[42])).getBytes());
                        fos.write(",".getBytes());
                        fos.write(byte2statustype(ItemRecord[38]).getBytes("SJIS"));
                        fos.write(",".getBytes());
                        fos.write(Integer.toString(byte2status(ItemRecord[46])).getBytes());
                        fos.write(",".getBytes());
                        // The grade comes from byte 51, and the three materials from bytes 142,
                        // 144 and 146.
                        fos.write(Integer.toString(byte2lank(ItemRecord[51])).getBytes());
                        fos.write(",".getBytes());
                        fos.write(byte2material(ItemRecord[142]).getBytes("SJIS"));
                        fos.write(",".getBytes());
                        fos.write(byte2material(ItemRecord[144]).getBytes("SJIS"));
                        fos.write(",".getBytes());
                        fos.write(byte2material(ItemRecord[146]).getBytes("SJIS"));
                        fos.write(",".getBytes());                        
                        // The description is copied in reverse from byte 406, the same way as the
                        // name.
                        for (int n = 0; n < ExplanationLength; n++){
                            fos.write(ItemRecord,406-n,1);
                        }
                        fos.write("\r\n".getBytes());                        
                    } catch(Exception e) {
                        // A failed write leaves a partial row in the file, and the loop goes on to
                        // the next record.
                        e.printStackTrace();

                    }
                }
            }            
            // If closing the input throws, the output close is skipped, but the dialog is still
            // shown.
            try {
                fis.close();
                fos.close();
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Shown only after both streams are closed, so the CSV is complete when the user sees
            // it.
            NewJDialog Converted = new NewJDialog(this, true);
            Converted.setVisible(true);

        } else if (evt.getActionCommand().equals("CancelSelection")){
            // Cancelling ends the JVM instead of just closing the chooser.
            System.exit(0);            
        }
    }
    /**
     * Compares the signed byte against a fixed list of codes; for example, -120 is stored as 0x88.
     * Any code not listed gives "不明(" plus its unsigned hex and ")", such as -1 giving "不明(ff)".
     */
    private String byte2statustype(byte input){
        String StatusType = "不明";
        if (input == -120){
            StatusType = "POW回復";
         }else if (input == -119){
            StatusType = "Life回復";
         }else if (input == -118){
            StatusType = "友好度";
         }else if (input == -116){
            StatusType = "疲労度";
         }else if (input == -109){
            StatusType = "険悪度";
         }else if (input == -54){
            StatusType = "なし";
         }else if (input ==-32){
            StatusType = "HP回復";
         }else if (input ==-31){
            StatusType = "SP回復";
         }else if (input ==-18){
            StatusType = "経験値";
         }else if (input ==24){
            StatusType = "ATK";
         }else if (input ==26){
            StatusType = "MaxSP";
         }else if (input ==27){
            StatusType = "MaxHP";
         }else if (input ==28){
            StatusType = "SPD";
         }else if (input ==31){
            StatusType = "DEF";
         }else if (input ==33){
            StatusType = "射撃";
         }else if (input ==34){
            StatusType = "MDF";
         }else if (input ==35){
            StatusType = "MAT";
         }else{
            StatusType = "不明(" +Integer.toHexString( 0x000000FF & input )+ ")" ;
         }               
        return StatusType;
    }

    /**
     * Starts from 71 and adds one offset chosen by the high four bits and one chosen by the low
     * four bits, so results range from -109 to 146. For example, 0x42 gives 71 + 64 + 2 = 137, and
     * 0xFF (byte -1) gives 71 - 112 + 7 = -34.
     */
    private int byte2status(byte input){
        int Status = 71;
        // The byte is sign-extended to int before the shift, and the mask keeps only the high
        // nibble. For example, -109 (0x93) becomes 0x0FFFFFF9, which masks to 9.
        int Upper4bit = input >>> 4 & 0x0F;
        int Lower4bit = input & 0x0F; 
        if (Upper4bit == 0) {
            Status = 0 + Status;
        }else if (Upper4bit == 1) {
            Status = -16 + Status;
        }else if (Upper4bit == 2) {
            Status = -32 + Status;
        }else if (Upper4bit == 3) {
            Status = -48 + Status;
        }else if (Upper4bit == 4) {
            Status = 64 + Status;
        }else if (Upper4bit == 5) {
            Status = 48 + Status;
        }else if (Upper4bit == 6) {
            Status = 32 + Status;
        }else if (Upper4bit == 7) {
            Status = 16 + Status;
        }else if (Upper4bit == 8) {
            Status = -128 + Status;
        }else if (Upper4bit == 9) {
            Status = -144 + Status;
        }else if (Upper4bit == 10) {
            Status = -160 + Status;
        }else if (Upper4bit == 11) {
            Status = -176 + Status;
        }else if (Upper4bit == 12) {
            Status = -64 + Status;
        }else if (Upper4bit == 13) {
            Status = -80 + Status;
        }else if (Upper4bit == 14) {
            Status = -96 + Status;
        }else if (Upper4bit == 15) {
            Status = -112 + Status;
        }
        if (Lower4bit == 0) {
            Status = 0 + Status;
        }else if (Lower4bit == 1) {
            Status = 1 + Status;
        }else if (Lower4bit == 2) {
            Status = 2 + Status;
        }else if (Lower4bit == 3) {
            Status = 3 + Status;
        }else if (Lower4bit == 4) {
            Status = -4 + Status;
        }else if (Lower4bit == 5) {
            Status = -3 + Status;
        }else if (Lower4bit == 6) {
            Status = -2 + Status;
        }else if (Lower4bit == 7) {
            Status = -1 + Status;
        }else if (Lower4bit == 8) {
            Status = 8 + Status;
        }else if (Lower4bit == 9) {
            Status = 9 + Status;
        }else if (Lower4bit == 10) {
            Status = 10 + Status;
        }else if (Lower4bit == 11) {
            Status = 11 + Status;
        }else if (Lower4bit == 12) {
            Status = 4 + Status;
        }else if (Lower4bit == 13) {
            Status = 5 + Status;
        }else if (Lower4bit == 14) {
            Status = 6 + Status;
        }else if (Lower4bit == 15) {
            Status = 7 + Status;
        }
        return Status;
    }

    /**
     * Picks a base from the high four bits and then adjusts it by the low four bits, giving
     * results from -9 to 246. For example, 0x93 gives 1 - 1 = 0, and 0x00 gives 145.
     */
    private int byte2lank(byte input){
        int Lank = 0;
        int Upper4bit = input >>> 4 & 0x0F;
        int Lower4bit = input & 0x0F; 
        if (Upper4bit == 0) {
            Lank = 145;
        }else if (Upper4bit == 1) {
            Lank = 129;
        }else if (Upper4bit == 2) {
            Lank = 177;
        }else if (Upper4bit == 3) {
            Lank = 161;
        }else if (Upper4bit == 4) {
            Lank = 209;
        }else if (Upper4bit == 5) {
            Lank = 193;
        }else if (Upper4bit == 6) {
            Lank = 241;
        }else if (Upper4bit == 7) {
            Lank = 225;
        }else if (Upper4bit == 8) {
            Lank = 17;
        }else if (Upper4bit == 9) {
            Lank = 1;
        }else if (Upper4bit == 10) {
            Lank = 49;
        }else if (Upper4bit == 11) {
            Lank = 33;
        }else if (Upper4bit == 12) {
            Lank = 81;
        }else if (Upper4bit == 13) {
            Lank = 65;
        }else if (Upper4bit == 14) {
            Lank = 113;
        }else if (Upper4bit == 15) {
            Lank = 97;
        }
        if (Lower4bit == 0) {
            Lank = 0 + Lank;
        }else if (Lower4bit == 1) {
            Lank = 1 + Lank;
        }else if (Lower4bit == 2) {
            Lank = -2 + Lank;
        }else if (Lower4bit == 3) {
            Lank = -1 + Lank;
        }else if (Lower4bit == 4) {
            Lank = 4 + Lank;
        }else if (Lower4bit == 5) {
            Lank = 5 + Lank;
        }else if (Lower4bit == 6) {
            Lank = 2 + Lank;
        }else if (Lower4bit == 7) {
            Lank = 3 + Lank;
        }else if (Lower4bit == 8) {
            Lank = -8 + Lank;
        }else if (Lower4bit == 9) {
            Lank = -7 + Lank;
        }else if (Lower4bit == 10) {
            Lank = -10 + Lank;
        }else if (Lower4bit == 11) {
            Lank = -9 + Lank;
        }else if (Lower4bit == 12) {
            Lank = -4 + Lank;
        }else if (Lower4bit == 13) {
            Lank = -3 + Lank;
        }else if (Lower4bit == 14) {
            Lank = -6 + Lank;
        }else if (Lower4bit == 15) {
            Lank = -5 + Lank;
        }
        return Lank;
    }

    /**
     * Uses the same pattern as byte2statustype: a fixed list of signed codes, with any other code
     * shown as its unsigned hex in brackets. The code -54 maps to "なし" in both methods.
     */
    private String byte2material(byte input){
        String Material = "不明";
        if (input == -56){
            Material = "鉄";
         }else if (input == -55){
            Material = "銅";
         }else if (input == -54){
            Material = "なし";
         }else if (input == -52){
            Material = "皮";
         }else if (input == -51){
            Material = "繊維";
         }else if (input == -50){
            Material = "金";
         }else if (input == -49){
            Material = "銀";
         }else if (input == -48){
            Material = "食物";
         }else if (input == -45){
            Material = "木";
         }else if (input == -42){
            Material = "化学物質";
         }else{
            Material = "不明(" +Integer.toHexString( 0x000000FF & input )+ ")" ;
         }               
        return Material;
    }
    
    
    /**
     * Created in initComponents and read in the listener for the chosen file, so it must exist
     * before any event fires.
     */
    private javax.swing.JFileChooser jFileChooser1;
    
    
    /**
     * A second entry point that, unlike Main, creates the window on the event dispatch thread
     * through invokeLater.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainWindow().setVisible(true);
            }
        });
    }
}
