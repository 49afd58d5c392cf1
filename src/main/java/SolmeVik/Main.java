/*
 * Starts the program by creating and showing the conversion window directly.
 */
package SolmeVik;

public class Main {

    public static void main(String[] args) {
        MainWindow MW = new MainWindow();
        MW.setVisible(true);
    }
}
