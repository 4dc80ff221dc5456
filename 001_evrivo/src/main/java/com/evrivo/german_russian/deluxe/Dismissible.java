/*
 * Marker interface with no methods; it adds no behaviour of its own.
 */
package com.evrivo.german_russian.deluxe;

interface Dismissible
{
}
