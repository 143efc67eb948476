package dev.lions.btpxpress;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.quarkus.test.common.QuarkusTestResource;
import io.quarkus.test.junit.QuarkusTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** The list, details and new pages of the eight areas, against the rows of stubs/data.json. */
@QuarkusTest
@QuarkusTestResource(BackendStubResource.class)
class ListPagesTest {

    /**
     * Stops at the first text that is missing and puts the whole page text in the failure message.
     */
    private static void assertShows(String page, String... texts) {
        for (String text : texts) {
            assertTrue(page.contains(text), text + " missing in " + page);
        }
    }

    /**
     * Each case gives the area's page, then the first and the last row that its list must show.
     */
    @ParameterizedTest
    @CsvSource({"chantiers, Résidence Les Palmiers, Rénovation école Plateau", "clients, SCI Horizon, Mairie du Plateau",
            "devis, DEV-2026-001, DEV-2026-004", "factures, FAC-2026-001, FAC-2026-004",
            "employes, Koffi Amani, Didier Gnago", "equipes, Équipe Gros Œuvre, Équipe Terrassement",
            "materiels, Pelleteuse 20T, Marteau piqueur", "stock, CIM-42, CAB-25"})
    void listShowsTheBackendRows(String area, String first, String last) {
        assertShows(Pages.get("/" + area + ".xhtml"), first, last);
    }

    /** A row without the filtered field (client, ville, statut, poste, specialite) is dropped once its filter is set;
     * reset shows every row again. */
    @ParameterizedTest
    @CsvSource({"chantiers, form:filtreStatut_input, EN_COURS, Pont de la Comoé, Villa Kouassi",
            "chantiers, form:filtreClient, horizon, Résidence Les Palmiers, Pont de la Comoé",
            "clients, form:filtreVille, abidjan, Particulier, Logistika SA",
            "devis, form:filtreStatut_input, REFUSE, DEV-2026-004, DEV-2026-001",
            "factures, form:filtreStatut_input, EMISE, FAC-2026-002, FAC-2026-001",
            "employes, form:filtrePoste, ma, Aminata Koné, Mariam Ouattara",
            "equipes, form:filtreSpecialite, ma, Équipe Gros Œuvre, Équipe Polyvalente",
            "equipes, form:filtreStatut_input, DISPONIBLE, Équipe Polyvalente, Équipe Gros Œuvre",
            "materiels, form:filtreType_input, ENGIN, Grue mobile, Bétonnière",
            "stock, form:filtreCategorie_input, EPI, GANT-L, CIM-42"})
    void filterKeepsAndDropsAndResetShowsAll(String area, String field, String value, String kept, String dropped) {
        String filtered = Pages.submit("/" + area + ".xhtml", "form:rechercher", field, value);
        assertShows(filtered, kept);
        assertFalse(filtered.contains(dropped), dropped + " kept in " + filtered);
        // Reset is posted with the same filter value still in the form, so seeing both rows proves
        // that reset clears a filter the request still carries.
        assertShows(Pages.submit("/" + area + ".xhtml", "form:reinitialiser", field, value), kept, dropped);
    }

    @ParameterizedTest
    @CsvSource({"chantiers, Détails du chantier, Résidence Les Palmiers", "clients, Détails du client, SCI Horizon",
            "devis, Détails du devis, DEV-2026-001", "factures, Détails de la facture, FAC-2026-001",
            "employes, Détails de l'employé, Koffi Amani", "equipes, Détails de l'équipe, Équipe Gros Œuvre",
            "materiels, Détails du matériel, Pelleteuse 20T", "stock, Détails de l'article, CIM-42"})
    void detailsOpensTheChosenRow(String area, String title, String row) {
        // form:table:0:details is the details button of the table's first row, the same row that
        // the list shows first.
        assertShows(Pages.submit("/" + area + ".xhtml", "form:table:0:details"), title, row);
    }

    /**
     * An empty third column reaches the method as null, so clients and equipes are saved with a
     * name only; the first four areas are only checked to come back to a page with the
     * delete-selection button, while the others must show the creation message.
     */
    @ParameterizedTest
    @CsvSource({"chantiers/nouveau, form:nom, form:budget, Supprimer la sélection",
            "clients/nouveau, form:raisonSociale, , Supprimer la sélection",
            "devis/nouveau, form:numero, form:montantTTC, Supprimer la sélection",
            "factures/nouveau, form:numero, form:montantTTC, Supprimer la sélection",
            "employes/nouveau, form:nomComplet, form:tauxHoraire, Création réussie",
            "equipes/nouvelle, form:nom, , Création réussie",
            "materiels/nouveau, form:nom, form:valeurAchat, Création réussie",
            "stock/nouveau, form:reference, form:prixUnitaire, Création réussie"})
    void saveRuns(String page, String nameField, String amountField, String expected) {
        // The amount uses spaces between groups of thousands, which FcfaConverter reads as
        // 1250000.
        String saved = amountField == null
                ? Pages.submit("/" + page + ".xhtml", "form:enregistrer", nameField, "Essai")
                : Pages.submit("/" + page + ".xhtml", "form:enregistrer", nameField, "Essai", amountField, "1 250 000");
        assertShows(saved, expected);
        // Neither an error nor a conversion message may appear, even next to the expected text.
        assertFalse(saved.contains("Erreur") || saved.contains("Impossible"), saved);
    }

    @ParameterizedTest
    @CsvSource({"chantiers, form:nom", "clients, form:raisonSociale", "devis, form:numero", "factures, form:numero",
            "employes, form:nomComplet", "equipes, form:nom", "materiels, form:nom", "stock, form:reference"})
    void editOfARowSaves(String area, String nameField) {
        // The first submit clicks edit on the first row; the name field is posted only with the
        // second submit, on the edit page that the first one returns.
        String saved = Pages.submitTwice("/" + area + ".xhtml", "form:table:0:modifier", "form:enregistrer", nameField, "Essai");
        assertShows(saved, "Modification réussie");
        assertFalse(saved.contains("Erreur"), saved);
    }

    @Test
    void badAmountGivesAFacesMessage() {
        // Finding Enregistrer in the answer shows that the form came back with the converter's
        // message rather than being saved.
        assertShows(Pages.submit("/factures/nouveau.xhtml", "form:enregistrer", "form:montantHT", "12abc"),
                "Impossible de convertir '12abc' en nombre", "Enregistrer");
    }

    @ParameterizedTest
    @ValueSource(strings = {"chantiers", "clients", "devis", "factures", "employes", "equipes", "materiels", "stock"})
    void deleteWithNoSelectionWarns(String area) {
        // Only the button is posted, so no row is selected.
        assertShows(Pages.submit("/" + area + ".xhtml", "form:supprimerSelection"), "Aucun élément sélectionné");
    }
}
