/*
 * Enumerates the navigation values INFO, SCAN and POSTES, plus NONE.
 */
package ch.elrevio.sentierdubenou.logic;

public enum NavigationItem
{
    NONE,

    INFO,
    SCAN,
    POSTES
}
