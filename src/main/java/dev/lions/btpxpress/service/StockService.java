/*
 * Fetches stock entries from the backend through the injected REST client. Unlike the other list
 * services, it expects the response body to be a JSON object and takes the list from its "stocks"
 * key. Every failure path ends in an empty list with a log entry: a non-200 status, a missing key,
 * a null body (NullPointerException) or a value of the wrong type (ClassCastException). The
 * exceptions are caught by the outer handler.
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
 * Service REST pour récupérer les données des stocks depuis l'API backend.
 * 
 * Ce service est l'intermediaire entre le frontend Web et le backend API.
 */
@ApplicationScoped
public class StockService {

    private static final Logger LOG = LoggerFactory.getLogger(StockService.class);

    @Inject
    @RestClient
    BtpXpressApiClient apiClient;

    /**
     * Récupère tous les stocks depuis l'API backend.
     * 
     * @return Liste des stocks ou liste vide en cas d'erreur
     */
    public List<Map<String, Object>> getAllStocks() {
        try {
            LOG.debug("Récupération de la liste des stocks depuis l'API backend.");
            Response response = apiClient.getStocks();
            
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> data = response.readEntity(Map.class);
                // A missing "stocks" key gives null, which becomes an empty list below. A non-list
                // value fails the cast and goes to the catch block.
                List<Map<String, Object>> stocks = (List<Map<String, Object>>) data.get("stocks");
                LOG.debug("Stocks récupérés avec succès : {} élément(s)", stocks != null ? stocks.size() : 0);
                return stocks != null ? stocks : new ArrayList<>();
            } else {
                LOG.warn("Erreur lors de la récupération des stocks. Code HTTP : {}", response.getStatus());
                return new ArrayList<>();
            }
        } catch (Exception e) {
            LOG.error("Erreur lors de la communication avec l'API backend pour récupérer les stocks : {}", e.getMessage(), e);
            return new ArrayList<>();
        }
    }
}
