/*
 * Fetches the equipment list from the backend through the injected REST client and returns it as a
 * list of key-value maps, one per item. getAllMateriels follows a fixed fallback rule: any status
 * other than 200, a null body, or any exception from the call or the deserialisation gives a fresh
 * empty list plus a log line. Callers never receive null and never see an exception.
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
 * Service REST pour récupérer les données des matériels depuis l'API backend.
 * 
 * Ce service est l'intermediaire entre le frontend Web et le backend API.
 */
@ApplicationScoped
public class MaterielService {

    private static final Logger LOG = LoggerFactory.getLogger(MaterielService.class);

    @Inject
    @RestClient
    BtpXpressApiClient apiClient;

    /**
     * Récupère tous les matériels depuis l'API backend.
     * 
     * @return Liste des matériels ou liste vide en cas d'erreur
     */
    public List<Map<String, Object>> getAllMateriels() {
        try {
            LOG.debug("Récupération de la liste des matériels depuis l'API backend.");
            Response response = apiClient.getMateriels();
            
            // Strict equality with 200; every other status, including other 2xx codes, is handled
            // as an error.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                // The raw List read is cast without checking that each element really is a map.
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> materiels = response.readEntity(List.class);
                LOG.debug("Matériels récupérés avec succès : {} élément(s)", materiels != null ? materiels.size() : 0);
                return materiels != null ? materiels : new ArrayList<>();
            } else {
                LOG.warn("Erreur lors de la récupération des matériels. Code HTTP : {}", response.getStatus());
                return new ArrayList<>();
            }
        } catch (Exception e) {
            LOG.error("Erreur lors de la communication avec l'API backend pour récupérer les matériels : {}", e.getMessage(), e);
            return new ArrayList<>();
        }
    }
}
