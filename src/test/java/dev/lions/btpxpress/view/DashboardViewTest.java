/*
 * Builds DashboardView by hand with anonymous DashboardService subclasses, which answer fixed
 * JSON, null or an exception. The service is set by reflection, init() runs, and the test reads
 * what each section loaded. One case fails only the main section. The other feeds unusual dates
 * and more late maintenances than are kept.
 */
package dev.lions.btpxpress.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dev.lions.btpxpress.service.DashboardService;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The loading rules of DashboardView, against a DashboardService that answers given JSON. */
class DashboardViewTest {

    /**
     * Single quotes are turned into double quotes so the JSON can be written inside Java strings;
     * for the same reason no value can hold an apostrophe.
     */
    private static JsonNode json(String text) {
        try {
            return new ObjectMapper().readTree(text.replace('\'', '"'));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * init() runs only after the service is in place, since the sections it loads come from that
     * service.
     */
    private static DashboardView load(DashboardService service) throws Exception {
        DashboardView view = new DashboardView();
        Field field = DashboardView.class.getDeclaredField("dashboardService");
        field.setAccessible(true);
        field.set(view, service);
        view.init();
        return view;
    }

    @Test
    void failingSectionLeavesTheOthersLoading() throws Exception {
        DashboardView view = load(new DashboardService() {
            @Override
            public JsonNode getDashboardPrincipal() {
                throw new IllegalStateException("backend down");
            }

            @Override
            public JsonNode getDashboardChantiers() {
                return json("{'chantiersActifs': [{'id': '1', 'nom': 'Pont', 'adresse': null, 'client': null,"
                        + " 'dateDebut': '2026-01-05', 'dateFinPrevue': null, 'statut': 'EN_COURS', 'budget': 10,"
                        + " 'coutReel': 12, 'avancement': 40}]}");
            }

            @Override
            public JsonNode getDashboardRessources() {
                return null;
            }

            @Override
            public JsonNode getDashboardMaintenance() {
                return null;
            }

            @Override
            public JsonNode getAlertes() {
                return json("{'totalAlertes': 3, 'alerteCritique': true}");
            }
        });
        // The site count comes from the failed main section and stays 0, while the chantiers and
        // alert sections still load.
        assertEquals(0, view.getNombreChantiers());
        assertEquals("Pont", view.getChantiersActifsList().get(0).getNom());
        assertEquals(3, view.getTotalAlertes());
    }

    @Test
    void lateMaintenancesAreCappedAtFiveAndBadDatesKeepTheirRow() throws Exception {
        // Builds seven late rows, M1 to M7, each on a different day and each three days late.
        StringBuilder late = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            late.append(i > 1 ? "," : "").append("{'id': '").append(i).append("', 'materiel': 'M").append(i)
                    .append("', 'type': 'PREVENTIVE', 'description': '', 'datePrevue': '2026-02-0").append(i)
                    .append("', 'joursRetard': 3}");
        }
        DashboardView view = load(new DashboardService() {
            @Override
            public JsonNode getDashboardPrincipal() {
                return json("{'documents': {'total': 1, 'recents': [{'id': 'd', 'nom': 'Plan', 'type': 'PLAN',"
                        + " 'dateCreation': '01/02/2026'}]}}");
            }

            @Override
            public JsonNode getDashboardChantiers() {
                return null;
            }

            @Override
            public JsonNode getDashboardRessources() {
                return json("{'disponibilites': {'enAttenteDetails': [{'id': 'x', 'employe': 'Awa', 'type': 'CONGE',"
                        + " 'motif': '', 'dateDebut': 'demain', 'dateFin': '2026-02-03T00:00:00'}]}}");
            }

            @Override
            public JsonNode getDashboardMaintenance() {
                return json("{'maintenancesEnRetard': [" + late + "]}");
            }

            @Override
            public JsonNode getAlertes() {
                return null;
            }
        });
        // Only the first five are kept, in the order given, so the fifth is M5.
        assertEquals(5, view.getMaintenancesEnRetardList().size());
        assertEquals("M5", view.getMaintenancesEnRetardList().get(4).getMateriel());
        assertEquals("Plan", view.getDocumentsRecentsList().get(0).getNom());
        // A day/month/year creation date is not ISO, so the formatted date is empty while the
        // document row stays.
        assertEquals("", view.getDocumentsRecentsList().get(0).getDateCreationFormatee());
        assertEquals("Awa", view.getDisponibilitesEnAttenteList().get(0).getEmploye());
        // dateDebut holds a word and dateFin a date-time; the row still loads with its employee,
        // and the date-time gives a null end date.
        assertNull(view.getDisponibilitesEnAttenteList().get(0).getDateFin());
    }
}
