/*
 * Declares the backend HTTP API as a MicroProfile REST Client interface. The runtime builds the
 * implementation and reads its base URL and settings from the "btpxpress.api" configuration key.
 * Every method is a GET under /api/v1 that returns the raw Response, so each caller has to check
 * the status and read the JSON body itself. The services in this package inject it with
 * @RestClient and wrap each call.
 */
package dev.lions.btpxpress.service;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.eclipse.microprofile.rest.client.annotation.RegisterClientHeaders;
import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * With no factory class given, this registers the default headers factory, which copies the
 * incoming request headers named in the MicroProfile propagateHeaders setting onto each outgoing
 * call.
 */
@RegisterRestClient(configKey = "btpxpress.api")
@RegisterClientHeaders
@Path("/api/v1")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface BtpXpressApiClient {

    // Endpoints Chantiers
    @GET
    @Path("/chantiers")
    Response getChantiers();

    /**
     * The id fills the {id} segment, so getChantier(42L) requests /api/v1/chantiers/42.
     */
    @GET
    @Path("/chantiers/{id}")
    Response getChantier(@PathParam("id") Long id);

    // Endpoints Clients
    @GET
    @Path("/clients")
    Response getClients();

    @GET
    @Path("/clients/{id}")
    Response getClient(@PathParam("id") Long id);

    // Endpoints Dashboard
    @GET
    @Path("/dashboard")
    Response getDashboardPrincipal();

    @GET
    @Path("/dashboard/chantiers")
    Response getDashboardChantiers();

    /**
     * periode goes into the query string, e.g. 30 gives /api/v1/dashboard/finances?periode=30.
     */
    @GET
    @Path("/dashboard/finances")
    Response getDashboardFinances(@QueryParam("periode") @DefaultValue("30") int periode);

    @GET
    @Path("/dashboard/maintenance")
    Response getDashboardMaintenance();

    @GET
    @Path("/dashboard/ressources")
    Response getDashboardRessources();

    @GET
    @Path("/dashboard/alertes")
    Response getAlertes();

    @GET
    @Path("/dashboard/kpi")
    Response getKPI(@QueryParam("periode") @DefaultValue("30") int periode);

    /**
     * limit is sent in the query string, e.g. 10 gives
     * /api/v1/dashboard/activites-recentes?limit=10.
     */
    @GET
    @Path("/dashboard/activites-recentes")
    Response getActivitesRecentes(@QueryParam("limit") @DefaultValue("10") int limit);

    @GET
    @Path("/dashboard/resume-quotidien")
    Response getResumeQuotidien();

    // Endpoints Devis
    @GET
    @Path("/devis")
    Response getDevis();

    // Endpoints Factures
    @GET
    @Path("/factures")
    Response getFactures();

    // Endpoints Employés
    @GET
    @Path("/employes")
    Response getEmployes();

    /**
     * The chantier and client lookups take a Long id, but the employee, team, equipment and stock
     * lookups take a String id, which is put into the path as given.
     */
    @GET
    @Path("/employes/{id}")
    Response getEmploye(@PathParam("id") String id);

    // Endpoints Équipes
    @GET
    @Path("/equipes")
    Response getEquipes();

    @GET
    @Path("/equipes/{id}")
    Response getEquipe(@PathParam("id") String id);

    // Endpoints Matériels
    @GET
    @Path("/materiels")
    Response getMateriels();

    @GET
    @Path("/materiels/{id}")
    Response getMateriel(@PathParam("id") String id);

    // Endpoints Stocks
    @GET
    @Path("/stocks")
    Response getStocks();

    @GET
    @Path("/stocks/{id}")
    Response getStock(@PathParam("id") String id);
}
