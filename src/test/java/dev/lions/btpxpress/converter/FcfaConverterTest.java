/*
 * Checks FcfaConverter in both directions: grouped amounts with a Fcfa suffix are read, numbers
 * are written with spaces between thousands, blank text gives null, and unreadable text throws
 * with a message.
 */
package dev.lions.btpxpress.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.faces.convert.ConverterException;

import org.junit.jupiter.api.Test;

class FcfaConverterTest {

    private final FcfaConverter converter = new FcfaConverter();

    @Test
    void amountsSurviveTheRoundTrip() {
        assertEquals(1250000, converter.getAsObject(null, null, "1 250 000 Fcfa").intValue());
        // 1234567.9 is written as 1 234 567, so the fraction is dropped, not rounded up.
        assertEquals("1 234 567", converter.getAsString(null, null, 1234567.9));
        assertEquals(1234567, converter.getAsObject(null, null, converter.getAsString(null, null, 1234567)).intValue());
        assertNull(converter.getAsObject(null, null, "  "));
    }

    @Test
    void badInputGivesAnErrorMessage() {
        ConverterException error = assertThrows(ConverterException.class, () -> converter.getAsObject(null, null, "12abc"));
        assertEquals("Impossible de convertir '12abc' en nombre", error.getFacesMessage().getDetail());
    }
}
