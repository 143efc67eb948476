/*
 * Fetches the invoice list from the backend through the injected REST client and returns it as a
 * list of generic key-value maps. getAllFactures never throws and never returns null. A non-200
 * status, a missing body or any exception during the call or the read each produce a new empty
 * list, logged at warn or error level. An empty result therefore looks the same whether there are
 * no invoices or the call failed.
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
 * Service REST pour récupérer les données des factures depuis l'API backend.
 * 
 * Ce service est l'intermediaire entre le frontend Web et le backend API.
 */
@ApplicationScoped
public class FactureService {

    private static final Logger LOG = LoggerFactory.getLogger(FactureService.class);

    @Inject
    @RestClient
    BtpXpressApiClient apiClient;

    /**
     * Récupère toutes les factures depuis l'API backend.
     * 
     * @return Liste des factures ou liste vide en cas d'erreur
     */
    public List<Map<String, Object>> getAllFactures() {
        try {
            LOG.debug("Récupération de la liste des factures depuis l'API backend.");
            Response response = apiClient.getFactures();
            
            // Only exactly 200 counts as success, so another 2xx code such as 204 goes to the
            // warning branch.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                // The body is read as a raw List and cast unchecked; the element type is not
                // checked here.
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> factures = response.readEntity(List.class);
                LOG.debug("Factures récupérées avec succès : {} élément(s)", factures != null ? factures.size() : 0);
                return factures != null ? factures : new ArrayList<>();
            } else {
                LOG.warn("Erreur lors de la récupération des factures. Code HTTP : {}", response.getStatus());
                return new ArrayList<>();
            }
        } catch (Exception e) {
            LOG.error("Erreur lors de la communication avec l'API backend pour récupérer les factures : {}", e.getMessage(), e);
            return new ArrayList<>();
        }
    }
}
