/*
 * Tests the list views' rules without a server. The services are anonymous subclasses that return
 * rows built with row(). The views are driven by calling init(), search(), sort() and the setters
 * directly. Messages stands in for FacesContext where an action adds a message.
 */
package dev.lions.btpxpress.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lions.btpxpress.service.ChantierService;
import dev.lions.btpxpress.service.FactureService;
import dev.lions.btpxpress.service.MaterielService;

import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContextWrapper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Rules of the list views that the pages rest on, with services that answer given rows. */
class ListViewRulesTest {

    /**
     * Takes pairs of key then value; a key that is not a String fails the cast, and null values
     * are kept.
     */
    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private static FactureView factures(Map<String, Object>... rows) {
        FactureView view = new FactureView();
        view.setFactureService(new FactureService() {
            @Override
            public List<Map<String, Object>> getAllFactures() {
                // Each call returns a new mutable copy, so every reload starts from the given
                // rows.
                return new ArrayList<>(List.of(rows));
            }
        });
        view.init();
        return view;
    }

    /** A FacesContext that only keeps the messages added while an action runs. */
    private static final class Messages extends FacesContextWrapper {
        private final List<FacesMessage> added = new ArrayList<>();

        private Messages() {
            // Nothing is wrapped, so only addMessage may be called; any call that delegates would
            // reach the null.
            super(null);
        }

        static List<FacesMessage> of(Runnable action) {
            Messages context = new Messages();
            // While the action runs, FacesContext.getCurrentInstance() returns this context;
            // clearing it in finally keeps it from reaching later tests on the same thread.
            setCurrentInstance(context);
            try {
                action.run();
            } finally {
                setCurrentInstance(null);
            }
            return context.added;
        }

        @Override
        public void addMessage(String clientId, FacesMessage message) {
            added.add(message);
        }
    }

    @Test
    void decimalProgressLoadsAndAFailedReloadEmptiesTheListWithAMessage() {
        List<Map<String, Object>> rows = new ArrayList<>(List.of(row("id", 1, "nom", "Pont", "avancement", 45.5)));
        ChantiersView view = new ChantiersView();
        view.setChantierService(new ChantierService() {
            @Override
            public List<Map<String, Object>> getAllChantiers() {
                return rows;
            }
        });
        view.init();
        // 45.5 is read as 45: the decimal part is cut off.
        assertEquals(45, view.getFilteredItems().get(0).getAvancement());

        // The service returns this same list, so the next load sees the added row; with it the
        // reload fails, the list is emptied and an error message is added.
        rows.add(row("id", 2, "nom", "Villa", "dateDebut", "2026-06-01T08:00:00"));
        List<FacesMessage> messages = Messages.of(view::search);
        assertTrue(view.getFilteredItems().isEmpty());
        assertEquals("Erreur lors du chargement des données", messages.get(0).getDetail());
    }

    @Test
    void sortTogglesAndResetClearsFiltersAndSort() {
        FactureView view = factures(row("id", 1, "numero", "FAC-1", "statut", "EMISE"),
                row("id", 2, "numero", "FAC-2", "statut", "PAYEE"));
        // Sorting the same field twice makes it descending; choosing another field starts
        // ascending again.
        view.sort("numero");
        view.sort("numero");
        assertEquals("numero", view.getSortField());
        assertFalse(view.isSortAscending());
        view.sort("client");
        assertTrue(view.isSortAscending());

        view.setFiltreStatut("PAYEE");
        view.search();
        assertEquals(1, view.getFilteredItems().size());
        // Reset brings back the TOUS status, drops the sort field and shows both rows.
        view.resetFilters();
        assertEquals(2, view.getFilteredItems().size());
        assertEquals("TOUS", view.getFiltreStatut());
        assertNull(view.getSortField());
    }

    @Test
    void idsAreTheHashOfTheApiIdText() {
        FactureView view = factures(row("id", 42, "numero", "FAC-42"));
        // The id is the hash code of the API id's text: "42".hashCode() is 52 * 31 + 50 = 1662.
        assertEquals(1662L, view.getItems().get(0).getId());
        view.setFactureId(1662L);
        view.loadFactureById();
        assertEquals("FAC-42", view.getSelectedItem().getNumero());
        assertEquals("/factures/details?id=1662&faces-redirect=true", view.viewDetails(1662L));
        // An id that matches no row leads back to the list instead of the details page.
        assertEquals("/factures?faces-redirect=true", view.viewDetails(42L));
    }

    @Test
    void invoiceIsLateOnlyWhenUnpaidPastItsDueDate() {
        FactureView view = factures();
        FactureView.Facture facture = new FactureView.Facture();
        facture.setStatut("EMISE");
        facture.setDateEcheance(LocalDate.now().minusDays(1));
        assertTrue(view.isEnRetard(facture));
        facture.setStatut("PAYEE");
        assertFalse(view.isEnRetard(facture));
        facture.setStatut(null);
        // A due date of today is not past, and a null status does not make the invoice late.
        facture.setDateEcheance(LocalDate.now());
        assertFalse(view.isEnRetard(facture));
    }

    @Test
    void stockIsInAlertOnlyBelowItsThreshold() {
        StockView view = new StockView();
        StockView.Stock stock = new StockView.Stock();
        stock.setSeuilAlerte(5);
        stock.setQuantiteDisponible(4);
        // The alert test is strict: 4 is below a threshold of 5 and alerts, while 5 and 6 do not.
        assertTrue(view.isEnAlerte(stock));
        stock.setQuantiteDisponible(5);
        assertFalse(view.isEnAlerte(stock));
        stock.setQuantiteDisponible(6);
        assertFalse(view.isEnAlerte(stock));
    }

    @Test
    void typeFilterTousKeepsEveryRowAndATypeDropsUntypedRows() {
        MaterielView view = new MaterielView();
        view.setMaterielService(new MaterielService() {
            @Override
            public List<Map<String, Object>> getAllMateriels() {
                return List.of(row("id", 1, "nom", "Grue", "type", "ENGIN", "statut", "DISPONIBLE"),
                        row("id", 2, "nom", "Echelle", "statut", "DISPONIBLE"));
            }
        });
        // The filter is set before init() so that the first load already applies TOUS, which keeps
        // the row without a type.
        view.setFiltreType("TOUS");
        view.init();
        assertEquals(2, view.getFilteredItems().size());
        view.setFiltreType("ENGIN");
        view.search();
        // ENGIN drops the row that has no type field.
        assertEquals(1, view.getFilteredItems().size());
    }
}
