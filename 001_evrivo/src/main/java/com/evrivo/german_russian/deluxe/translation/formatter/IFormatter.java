/*
 * Empty marker interface, implemented by BaseFormatter, declaring no methods.
 */
package com.evrivo.german_russian.deluxe.translation.formatter;

public interface IFormatter {
}
