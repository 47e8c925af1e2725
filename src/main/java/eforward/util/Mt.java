package eforward.util;

/**
 * holds the messages of a called program
 */

public class Mt {
  Emsg vMsg = new Emsg();

  public Mt() {}

  public Emsg getMsg() {
    // the same Emsg on every call, so what the called program adds is read here
    return vMsg;
  }
}
