/*
 * Converts amounts between the text of a JSF field and Number values, under the converter id
 * "fcfaConverter". getAsObject removes whitespace and the "Fcfa"/"fcfa" suffix, then parses the
 * rest as a BigDecimal. getAsString cuts the value to a whole number and prints it with
 * space-separated thousands. Whole amounts survive the round trip: 1234567 is shown as "1 234
 * 567", and that text parses back to 1234567.
 */
package dev.lions.btpxpress.converter;

import jakarta.faces.application.FacesMessage;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.faces.convert.ConverterException;
import jakarta.faces.convert.FacesConverter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Convertisseur de montants en Fcfa (Franc CFA) pour JSF.
 * <p>
 * Formate les montants en entiers avec un espace pour les milliers.
 * Exemple : 1 234 567
 * </p>
 *
 * @see Converter
 */
@FacesConverter("fcfaConverter")
public class FcfaConverter implements Converter<Number> {

    /**
     * Shared by every call: the static block below changes it once when the class loads, and
     * nothing changes it after that.
     */
    private static final DecimalFormatSymbols SYMBOLS = new DecimalFormatSymbols(Locale.FRENCH);

    static {
        // A plain space is matched by the \s+ removal in getAsObject, which lets formatted output
        // be parsed back.
        SYMBOLS.setGroupingSeparator(' '); // Espace pour les milliers
        // Never reaches the output, since getAsString formats only whole numbers.
        SYMBOLS.setDecimalSeparator(','); // Virgule pour les décimales
    }

    /**
     * Convertit une chaîne de caractères en nombre.
     *
     * @param context   contexte Faces
     * @param component composant UI
     * @param value     valeur à convertir (peut contenir des espaces et le symbole "Fcfa")
     * @return le nombre converti, ou null si la valeur est vide
     */
    @Override
    public Number getAsObject(final FacesContext context, final UIComponent component, final String value) {

        // Blank input maps to null, so an empty field gives no value instead of a parse failure.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }

        // Whitespace goes first, so "1 234 567 Fcfa" becomes "1234567Fcfa" and then "1234567".
        try {
            // Supprime les espaces, "Fcfa" et "fcfa"
            String cleanedValue = value.replaceAll("\\s+", ""). // Supprime tous les espaces
                    replace("Fcfa", ""). // Supprime "Fcfa"
                    replace("fcfa", ""). // Supprime "fcfa"
                    trim();

            // Convertit en BigDecimal
            return new BigDecimal(cleanedValue);

        } catch (NumberFormatException e) {
            // Anything BigDecimal rejects after cleaning ends up here, e.g. "12abc", or "1,5"
            // because the comma is not converted; the Faces message quotes the raw input, so the
            // field shows a conversion error, and the parse error stays as the cause.
            final String message = "Impossible de convertir '" + value + "' en nombre";
            throw new ConverterException(
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message), e);
        }
    }

    /**
     * Convertit un nombre en chaîne de caractères formatée.
     *
     * @param context   contexte Faces
     * @param component composant UI
     * @param value     nombre à formater
     * @return la chaîne formatée (ex: "1 234 567")
     */
    @Override
    public String getAsString(final FacesContext context, final UIComponent component, final Number value) {

        if (value == null) {
            return "";
        }

        // Utilise le format français (espace milliers)
        DecimalFormat formatter = new DecimalFormat("#", SYMBOLS);
        formatter.setGroupingSize(3); // Groupe de 3 chiffres
        formatter.setGroupingUsed(true); // Active le séparateur de milliers
        formatter.setMaximumFractionDigits(0); // Pas de décimales pour les montants en Fcfa

        // Formate le nombre
        long amount = value.longValue();
        // longValue() on the line above drops any fraction, so 1234567.89 prints as "1 234 567";
        // with the "#" pattern and groups of 3, 999 stays "999" and 1000 becomes "1 000".
        return formatter.format(amount);
    }
}
