package dev.lions.btpxpress;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.quarkus.test.common.QuarkusTestResource;
import io.quarkus.test.junit.QuarkusTest;

import org.junit.jupiter.api.Test;

@QuarkusTest
@QuarkusTestResource(BackendStubResource.class)
class DashboardPageTest {

    /** The figures are those that the stand-in computes from stubs/data.json. */
    private static void assertDashboard(String page) {
        for (String expected : new String[] {"Chantiers 5 dont 2 actifs", "Équipes 4 dont 2 disponibles",
                "Employés 5 dont 3 actifs", "Matériel 5 dont 3 disponibles", "11 alerte(s)", "Critique",
                "Maintenance en retard : 6", "Chantiers en retard : 2", "Pont de la Comoé", "Rénovation école Plateau",
                "Grue mobile", "Serge Bamba", "Contrat Logistika"}) {
            assertTrue(page.contains(expected), expected + " missing in " + page);
        }
        // Pages.text collapses all whitespace to single spaces, so . matches across the whole page
        // and the activity rate must come before the global rate; [.,] accepts either decimal
        // separator, and 2 active sites out of 5 gives 40.0.
        assertTrue(page.matches(".*Taux d'activité 40[.,]0 %.*Taux d'utilisation global 53[.,]3 %.*"), page);
    }

    @Test
    void dashboardShowsWhatTheBackendDataGives() {
        assertDashboard(Pages.get("/dashboard.xhtml"));
    }

    @Test
    void bothRefreshActionsRun() {
        assertDashboard(Pages.submit("/dashboard.xhtml", "form:rafraichir"));
        assertDashboard(Pages.submit("/dashboard.xhtml", "form:refreshAlertes"));
    }

    @Test
    void rootLeadsToDashboardAndEveryList() {
        // The root page is read raw, not through Pages.text, so that the href attributes are still
        // in the string; the check ends at .xhtml, so a query after it still passes.
        String html = io.restassured.RestAssured.get("/").then().statusCode(200).extract().asString();
        for (String page : new String[] {"/dashboard", "/chantiers", "/clients", "/devis", "/factures", "/employes",
                "/equipes", "/materiels", "/stock"}) {
            assertTrue(html.contains("href=\"" + page + ".xhtml"), page + " missing in " + html);
        }
    }
}
