/*
 * Lists two contact kinds, WWW and E_MAIL, with no further data or behavior.
 */
package com.evrivo.german_russian.deluxe;

enum ContactType {
    WWW, E_MAIL
}
