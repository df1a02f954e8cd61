/*
 * An enum with one constant, NORMAL, so a switch on it has a single real case.
 */
package app.cashout;

public enum StartupMode {
    NORMAL
}
