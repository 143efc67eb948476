/*
 * Builds the JSF list of teams for one view: after injection it sets the status filter to "TOUS"
 * and loads rows. Loading turns each map from EquipeService.getAllEquipes into an Equipe,
 * flattening the nested "chef" map into a name and the "membres" list into a count. The rows and
 * the active predicates are then passed to the inherited applyFilters. The items, selectedItem and
 * loading fields come from BaseListView and are shared across methods. Create and update touch
 * only the in-memory list and the log.
 */
package dev.lions.btpxpress.view;

import dev.lions.btpxpress.service.EquipeService;

import jakarta.annotation.PostConstruct;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ManagedBean JSF pour la gestion des équipes
 */
@Named("equipeView")
@ViewScoped
public class EquipeView extends BaseListView<EquipeView.Equipe, Long> implements Serializable {

    private static final Logger LOG = LoggerFactory.getLogger(EquipeView.class);

    @Inject EquipeService equipeService;

    private String filtreNom;
    private String filtreSpecialite;
    private String filtreStatut;
    private Long equipeId;

    @PostConstruct
    @Override
    public void init() {
        // "TOUS" is the value buildFilters reads as "no status filter", so the first load keeps
        // every status.
        if (filtreStatut == null) filtreStatut = "TOUS";
        loadItems();
    }

    public void setFiltreStatut(String statut) {
        this.filtreStatut = statut;
    }

    @Override
    public void loadItems() {
        // Set for the whole load and cleared in finally, even when the service call or parsing
        // fails.
        loading = true;
        try {
            // Rebuilt on each call so reloads don't duplicate rows.
            items = new ArrayList<>();

            List<Map<String, Object>> equipesData = equipeService.getAllEquipes();

            for (Map<String, Object> data : equipesData) {
                Equipe eq = new Equipe();
                // The id is the hash of the id's text, not the id itself: an id of 7 gives
                // "7".hashCode() = 55.
                eq.setId(data.get("id") != null ? Long.valueOf(data.get("id").toString().hashCode()) : null);
                eq.setNom((String) data.get("nom"));
                eq.setDescription((String) data.get("description"));
                eq.setSpecialite((String) data.get("specialite"));
                eq.setStatut((String) data.get("statut"));

                // Traitement de l'objet "chef" imbriqué
                Object chefObj = data.get("chef");
                // A null or non-map chef falls to "N/A". A map without prenom or nom yields ""
                // rather than "N/A".
                if (chefObj instanceof Map<?, ?>) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> chefData = (Map<String, Object>) chefObj;
                    String prenom = (String) chefData.get("prenom");
                    String nom = (String) chefData.get("nom");
                    // Examples: prenom "Marie" and nom "Durand" gives "Marie Durand", and prenom
                    // "Marie" alone gives "Marie " with a trailing space.
                    eq.setChef((prenom != null ? prenom + " " : "") + (nom != null ? nom : ""));
                } else {
                    eq.setChef("N/A");
                }

                // Traitement de la liste "membres"
                Object membresObj = data.get("membres");
                // Only the list's length is kept, so three member entries give 3. A missing or
                // non-list value gives 0.
                if (membresObj instanceof List<?>) {
                    eq.setNombreMembres(((List<?>) membresObj).size());
                } else {
                    eq.setNombreMembres(0);
                }

                if (data.get("dateCreation") != null) {
                    // The text must be ISO-8601 date-time, or parse throws and the catch empties
                    // the list.
                    eq.setDateCreation(LocalDateTime.parse(data.get("dateCreation").toString()));
                }
                items.add(eq);
            }
            LOG.info("Équipes chargées depuis l'API : {} élément(s)", items.size());
            // Filtering happens after all rows are mapped, so predicates see the flattened chef
            // and member count.
            applyFilters(items, buildFilters());
        } catch (Exception e) {
            LOG.error("Erreur chargement équipes depuis l'API", e);
            // Any failure, such as a non-String "nom", discards every row built so far.
            items = new ArrayList<>();
            filteredItems = new ArrayList<>();
            addErrorMessage("Erreur lors du chargement des données");
        } finally {
            loading = false;
        }
    }

    /**
     * One predicate per non-blank filter field. With none set, the list is empty and no filtering
     * applies.
     */
    private List<Predicate<Equipe>> buildFilters() {
        List<Predicate<Equipe>> filters = new ArrayList<>();

        if (filtreNom != null && !filtreNom.trim().isEmpty()) {
            // Case-insensitive substring match on the team name: "gros" matches "Gros Oeuvre". The
            // text is matched untrimmed.
            filters.add(e -> e.getNom() != null && e.getNom().toLowerCase().contains(filtreNom.toLowerCase()));
        }

        // Teams with no specialite never match once this filter is set.
        if (filtreSpecialite != null && !filtreSpecialite.trim().isEmpty()) {
            filters.add(
                    e -> e.getSpecialite() != null
                            && e.getSpecialite()
                            .toLowerCase()
                            .contains(filtreSpecialite.toLowerCase()));
        }

        // An exact, case-sensitive status match, skipped for "TOUS".
        if (filtreStatut != null && !filtreStatut.trim().isEmpty() && !"TOUS".equals(filtreStatut)) {
            filters.add(e -> filtreStatut.equals(e.getStatut()));
        }

        return filters;
    }

    @Override
    protected void resetFilterFields() {
        // Restores the filter state init starts from.
        filtreNom = null;
        filtreSpecialite = null;
        filtreStatut = "TOUS";
    }

    @Override
    protected String getDetailsPath() {
        return "/equipes/details";
    }

    @Override
    protected String getCreatePath() {
        return "/equipes/nouvelle";
    }

    @Override
    protected void performDelete() {
        LOG.info("Suppression équipe : {}", selectedItem.getId());
    }

    @Override
    protected Equipe createNewEntity() {
        Equipe equipe = new Equipe();
        // Teams default to "ACTIVE", while employees in the sibling view use "ACTIF". The status
        // filter compares exactly, so the two values are not interchangeable.
        equipe.setStatut("ACTIVE");
        equipe.setNombreMembres(0);
        equipe.setDateCreation(LocalDateTime.now());
        return equipe;
    }

    @Override
    protected void performCreate() {
        // With no id from the form, the current epoch milliseconds become the id.
        if (selectedItem.getId() == null) {
            selectedItem.setId(System.currentTimeMillis());
        }
        selectedItem.setDateCreation(LocalDateTime.now());
        // Only the in-memory list gains the row. A later loadItems rebuilds from the service and
        // loses it.
        items.add(selectedItem);
        LOG.info("Created: {}", selectedItem);
    }

    @Override
    protected void performUpdate() {
        LOG.info("Updated: {}", selectedItem);
    }

    @Override
    protected Long getEntityId(Equipe entity) {
        return entity.getId();
    }

    @Override
    public String createNew() {
        // Only the status is preset here. nombreMembres stays 0 by default, and dateCreation is
        // left for performCreate.
        selectedItem = new Equipe();
        selectedItem.setStatut("ACTIVE");
        // The redirect flag makes JSF send the browser to "/equipes/nouvelle" instead of
        // forwarding.
        return getCreatePath() + "?faces-redirect=true";
    }

    /**
     * Chargement d'un élément par ID (page détails) : init a déjà chargé la liste.
     */
    public void loadEquipeById() {
        selectedItem = items.stream().filter(e -> e.getId().equals(equipeId)).findFirst().orElse(null);
    }

    /**
     * Row model for the team table, built from a service map in loadItems or from the creation
     * form.
     */
    public static class Equipe {
        private Long id;
        private String nom;
        private String description;
        private String chef;
        private String specialite;
        private String statut;
        /**
         * Holds only a count, since loadItems keeps the length of the "membres" list, not its
         * entries.
         */
        private int nombreMembres;
        private LocalDateTime dateCreation;

        public Long getId() {
            return id;
        }

        public String getNom() {
            return nom;
        }

        public String getDescription() {
            return description;
        }

        public String getChef() {
            return chef;
        }

        public String getSpecialite() {
            return specialite;
        }

        public String getStatut() {
            return statut;
        }

        public int getNombreMembres() {
            return nombreMembres;
        }

        public LocalDateTime getDateCreation() {
            return dateCreation;
        }

        public void setId(final Long id) {
            this.id = id;
        }

        public void setNom(final String nom) {
            this.nom = nom;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        public void setChef(final String chef) {
            this.chef = chef;
        }

        public void setSpecialite(final String specialite) {
            this.specialite = specialite;
        }

        public void setStatut(final String statut) {
            this.statut = statut;
        }

        public void setNombreMembres(final int nombreMembres) {
            this.nombreMembres = nombreMembres;
        }

        public void setDateCreation(final LocalDateTime dateCreation) {
            this.dateCreation = dateCreation;
        }
    }

    public EquipeService getEquipeService() {
		return this.equipeService;
	}

	public String getFiltreNom() {
		return this.filtreNom;
	}

	public String getFiltreSpecialite() {
		return this.filtreSpecialite;
	}

	public String getFiltreStatut() {
		return this.filtreStatut;
	}

	public Long getEquipeId() {
		return this.equipeId;
	}

	public void setEquipeService(final EquipeService equipeService) {
		this.equipeService = equipeService;
	}

	public void setFiltreNom(final String filtreNom) {
		this.filtreNom = filtreNom;
	}

	public void setFiltreSpecialite(final String filtreSpecialite) {
		this.filtreSpecialite = filtreSpecialite;
	}

	public void setEquipeId(final Long equipeId) {
		this.equipeId = equipeId;
	}

}
