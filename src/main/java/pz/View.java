/*
 * Runs Unpack in view mode by putting -w before the given arguments, so archives are listed, not
 * extracted.
 */
package pz;

public class View {

  public View() {
  }

  public View(String[] args) {
    String[] nargs = new String[args.length + 1];
    nargs[0] = "-w";
    for (int i = 0; i < args.length; i++) {
      nargs[i + 1] = args[i];
    }
    new Unpack(nargs);
  }

  public static void main(String[] args) {
    new View(args);
  }
}
