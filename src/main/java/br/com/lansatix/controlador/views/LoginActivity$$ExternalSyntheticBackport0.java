/*
 * Declares an empty final class with no fields or methods.
 */
package br.com.lansatix.controlador.views;

public final class LoginActivity$$ExternalSyntheticBackport0 {}
