/*
 * Builds the JSF list of employees for one view: after injection it sets the status filter to
 * "TOUS" and loads rows. Loading turns each map from EmployeService.getAllEmployes into an Employe
 * and hands the rows, with the active filter predicates, to the inherited applyFilters. The items,
 * selectedItem and loading fields come from BaseListView and are shared by every method here.
 * buildFilters reads the three filter fields at call time, so they must be set before loadItems
 * runs. Create and update act only on the in-memory list and the log, with no service call.
 */
package dev.lions.btpxpress.view;

import dev.lions.btpxpress.service.EmployeService;

import jakarta.annotation.PostConstruct;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ManagedBean JSF pour la gestion des employés
 */
@Named("employeView")
@ViewScoped
public class EmployeView extends BaseListView<EmployeView.Employe, Long> implements Serializable {

    private static final Logger LOG = LoggerFactory.getLogger(EmployeView.class);

    @Inject EmployeService employeService;

    private String filtreNom;
    private String filtrePoste;
    private String filtreStatut;
    private Long employeId;

    @PostConstruct
    @Override
    public void init() {
        // "TOUS" is the value buildFilters treats as "no status filter", so the first load shows
        // every status.
        if (filtreStatut == null) filtreStatut = "TOUS";
        loadItems();
    }

    public void setFiltreStatut(String statut) {
        this.filtreStatut = statut;
    }

    @Override
    public void loadItems() {
        // The flag stays true for the whole load and is cleared in the finally block, even when
        // the load fails.
        loading = true;
        try {
            // A fresh list on each call keeps rows from piling up across reloads.
            items = new ArrayList<>();

            List<Map<String, Object>> employesData = employeService.getAllEmployes();

            for (Map<String, Object> data : employesData) {
                Employe e = new Employe();
                // The id is the hash of the id's text, widened to Long, not the id itself: an id
                // of 1 gives "1".hashCode() = 49, and 12 gives 49*31+50 = 1569.
                e.setId(data.get("id") != null ? Long.valueOf(data.get("id").toString().hashCode()) : null);
                String nom = (String) data.get("nom");
                String prenom = (String) data.get("prenom");
                // A missing part is dropped: prenom "Jean" with no nom gives "Jean " (trailing
                // space), and nom "Dupont" with no prenom gives "Dupont". Both missing gives "",
                // so nomComplet is never null for loaded rows.
                e.setNomComplet((prenom != null ? prenom + " " : "") + (nom != null ? nom : ""));
                e.setEmail((String) data.get("email"));
                e.setTelephone((String) data.get("telephone"));
                e.setPoste((String) data.get("poste"));
                e.setStatut((String) data.get("statut"));
                
                // Gestion tauxHoraire
                Object tauxObj = data.get("tauxHoraire");
                if (tauxObj != null) {
                    // A numeric value is used as is, and any other value is parsed from its text
                    // ("12.5" gives 12.5). Text that does not parse throws NumberFormatException,
                    // which the catch below turns into an empty list.
                    e.setTauxHoraire(tauxObj instanceof Number ? ((Number) tauxObj).doubleValue() : Double.parseDouble(tauxObj.toString()));
                } else {
                    e.setTauxHoraire(0.0);
                }

                if (data.get("dateEmbauche") != null) {
                    // The text must be in ISO-8601 form, or parse throws and the whole load falls
                    // into the catch.
                    e.setDateEmbauche(LocalDate.parse(data.get("dateEmbauche").toString()));
                }
                if (data.get("dateCreation") != null) {
                    e.setDateCreation(LocalDateTime.parse(data.get("dateCreation").toString()));
                }
                items.add(e);
            }
            LOG.info("Employés chargés depuis l'API : {} élément(s)", items.size());
            // Rows are built before filtering, so the predicates see the mapped fields, not the
            // raw maps.
            applyFilters(items, buildFilters());
        } catch (Exception e) {
            LOG.error("Erreur chargement employés depuis l'API", e);
            // Any failure, including a value that is not a String in a cast above, throws away the
            // rows already built.
            items = new ArrayList<>();
            filteredItems = new ArrayList<>();
            addErrorMessage("Erreur lors du chargement des données");
        } finally {
            loading = false;
        }
    }

    /**
     * Adds one predicate per filter field that holds non-blank text. An empty result list means no
     * filtering.
     */
    private List<Predicate<Employe>> buildFilters() {
        List<Predicate<Employe>> filters = new ArrayList<>();

        if (filtreNom != null && !filtreNom.trim().isEmpty()) {
            // Both sides are lowercased, so "dup" matches "Jean Dupont". Blank text is skipped by
            // the trim check, but the text is matched untrimmed, so " dup" needs the leading
            // space.
            filters.add(e -> e.getNomComplet() != null && e.getNomComplet().toLowerCase().contains(filtreNom.toLowerCase()));
        }

        // Rows with no poste never match once this filter is set.
        if (filtrePoste != null && !filtrePoste.trim().isEmpty()) {
            filters.add(
                    e -> e.getPoste() != null
                            && e.getPoste().toLowerCase().contains(filtrePoste.toLowerCase()));
        }

        // Unlike the text filters, status must match exactly, case included.
        if (filtreStatut != null && !filtreStatut.trim().isEmpty() && !"TOUS".equals(filtreStatut)) {
            filters.add(e -> filtreStatut.equals(e.getStatut()));
        }

        return filters;
    }

    @Override
    protected void resetFilterFields() {
        // Puts the filters back to the state init leaves them in, so a reload after a reset shows
        // every row.
        filtreNom = null;
        filtrePoste = null;
        filtreStatut = "TOUS";
    }

    @Override
    protected String getDetailsPath() {
        return "/employes/details";
    }

    @Override
    protected String getCreatePath() {
        return "/employes/nouveau";
    }

    @Override
    protected void performDelete() {
        LOG.info("Suppression employé : {}", selectedItem.getId());
    }

    @Override
    protected Employe createNewEntity() {
        // Defaults for a blank form: "ACTIF" status, today's hiring date, a zero rate and a
        // creation timestamp.
        Employe employe = new Employe();
        employe.setStatut("ACTIF");
        employe.setDateEmbauche(LocalDate.now());
        employe.setTauxHoraire(0.0);
        employe.setDateCreation(LocalDateTime.now());
        return employe;
    }

    @Override
    protected void performCreate() {
        // A form that gave no id gets the current epoch milliseconds as its id.
        if (selectedItem.getId() == null) {
            selectedItem.setId(System.currentTimeMillis());
        }
        // The creation time is reset on save, replacing any value set when the form was opened.
        selectedItem.setDateCreation(LocalDateTime.now());
        // The row goes only into the in-memory list, so the next loadItems, which rebuilds from
        // the service, drops it.
        items.add(selectedItem);
        LOG.info("Created: {}", selectedItem);
    }

    @Override
    protected void performUpdate() {
        LOG.info("Updated: {}", selectedItem);
    }

    @Override
    protected Long getEntityId(Employe entity) {
        return entity.getId();
    }

    @Override
    public String createNew() {
        // Unlike createNewEntity, this leaves tauxHoraire at 0.0 and dateCreation null.
        // performCreate sets the creation time later.
        selectedItem = new Employe();
        selectedItem.setStatut("ACTIF");
        selectedItem.setDateEmbauche(LocalDate.now());
        // The faces-redirect=true parameter makes JSF navigate by a browser redirect to
        // "/employes/nouveau".
        return getCreatePath() + "?faces-redirect=true";
    }

    /**
     * Chargement d'un élément par ID (page détails) : init a déjà chargé la liste.
     */
    public void loadEmployeById() {
        selectedItem = items.stream().filter(e -> e.getId().equals(employeId)).findFirst().orElse(null);
    }

    /**
     * Row model for the table, filled from a service map in loadItems or from the form.
     */
    public static class Employe {
        private Long id;
        private String nomComplet;
        private String email;
        private String telephone;
        private String poste;
        private String statut;
        /**
         * A primitive double, so a rate never set reads as 0.0 rather than null.
         */
        private double tauxHoraire;
        private LocalDate dateEmbauche;
        private LocalDateTime dateCreation;

        public Long getId() {
            return id;
        }

        public String getNomComplet() {
            return nomComplet;
        }

        public String getEmail() {
            return email;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getPoste() {
            return poste;
        }

        public String getStatut() {
            return statut;
        }

        public double getTauxHoraire() {
            return tauxHoraire;
        }

        public LocalDate getDateEmbauche() {
            return dateEmbauche;
        }

        public LocalDateTime getDateCreation() {
            return dateCreation;
        }

        public void setId(final Long id) {
            this.id = id;
        }

        public void setNomComplet(final String nomComplet) {
            this.nomComplet = nomComplet;
        }

        public void setEmail(final String email) {
            this.email = email;
        }

        public void setTelephone(final String telephone) {
            this.telephone = telephone;
        }

        public void setPoste(final String poste) {
            this.poste = poste;
        }

        public void setStatut(final String statut) {
            this.statut = statut;
        }

        public void setTauxHoraire(final double tauxHoraire) {
            this.tauxHoraire = tauxHoraire;
        }

        public void setDateEmbauche(final LocalDate dateEmbauche) {
            this.dateEmbauche = dateEmbauche;
        }

        public void setDateCreation(final LocalDateTime dateCreation) {
            this.dateCreation = dateCreation;
        }
    }

    public EmployeService getEmployeService() {
		return this.employeService;
	}

	public String getFiltreNom() {
		return this.filtreNom;
	}

	public String getFiltrePoste() {
		return this.filtrePoste;
	}

	public String getFiltreStatut() {
		return this.filtreStatut;
	}

	public Long getEmployeId() {
		return this.employeId;
	}

	public void setEmployeService(final EmployeService employeService) {
		this.employeService = employeService;
	}

	public void setFiltreNom(final String filtreNom) {
		this.filtreNom = filtreNom;
	}

	public void setFiltrePoste(final String filtrePoste) {
		this.filtrePoste = filtrePoste;
	}

	public void setEmployeId(final Long employeId) {
		this.employeId = employeId;
	}

}
