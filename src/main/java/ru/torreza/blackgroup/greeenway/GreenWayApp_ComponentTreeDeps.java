/*
 * An empty class in the app package with no members or behavior.
 */
package ru.torreza.blackgroup.greeenway;

public final class GreenWayApp_ComponentTreeDeps {
}
