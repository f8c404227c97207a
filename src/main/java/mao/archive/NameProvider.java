/*
 * Supplies a name for an entry on request, through one method.
 */
package mao.archive;

public interface NameProvider {
	String getName();
}
