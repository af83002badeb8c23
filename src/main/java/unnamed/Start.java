/*
 * Entry point: builds AppMain from the command-line arguments.
 */
package unnamed;

public class Start {
	public static void main(String[] args) {
		new AppMain(args);
	}

}
