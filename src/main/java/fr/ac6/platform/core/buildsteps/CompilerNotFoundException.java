package fr.ac6.platform.core.buildsteps;

/**
 * Thrown when the compiler package that the platform configuration names for a package is not
 * known.
 */
public class CompilerNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;
}
