/*
 * Loads all teams from the backend through BtpXpressApiClient and returns them as JSON maps.
 * Failures do not propagate: any status other than 200, or any exception, is logged and answered
 * with an empty list.
 */
package dev.lions.btpxpress.service;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service de gestion des équipes.
 */
@ApplicationScoped
public class EquipeService {

    private static final Logger LOG = LoggerFactory.getLogger(EquipeService.class);

    @Inject
    @RestClient
    BtpXpressApiClient apiClient;

    public List<Map<String, Object>> getAllEquipes() {
        try {
            LOG.debug("R\u00e9cup\u00e9ration de la liste des \u00e9quipes depuis l'API backend.");
            Response response = apiClient.getEquipes();
            
            // A strict equality with 200, so any other success code is handled as a failure.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                // The unchecked cast from the raw List means element types are taken as the JSON
                // provider built them.
                List<Map<String, Object>> equipes = response.readEntity(List.class);
                LOG.debug("\u00c9quipes r\u00e9cup\u00e9r\u00e9es avec succ\u00e8s : {} \u00e9l\u00e9ment(s)", equipes != null ? equipes.size() : 0);
                // A null body is turned into an empty list, the same result as the failure
                // branches.
                return equipes != null ? equipes : new ArrayList<>();
            } else {
                LOG.warn("Erreur lors de la r\u00e9cup\u00e9ration des \u00e9quipes. Code HTTP : {}", response.getStatus());
                return new ArrayList<>();
            }
        } catch (Exception e) {
            LOG.error("Erreur lors de la communication avec l'API backend pour r\u00e9cup\u00e9rer les \u00e9quipes : {}", e.getMessage(), e);
            return new ArrayList<>();
        }
    }
}
