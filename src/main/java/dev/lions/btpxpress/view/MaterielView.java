/*
 * Loads equipment records from MaterielService as generic maps and converts each into a Materiel
 * row in the inherited items list. It then hands that list to applyFilters with predicates on
 * name, type and status. init sets the status default and performs the first load. Creation adds
 * rows only to items, while deletion and update only log. Ids follow the same hashCode-of-text
 * derivation as the rows in FactureView.
 */
package dev.lions.btpxpress.view;

import dev.lions.btpxpress.service.MaterielService;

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

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean JSF pour la gestion des matériels. Connecté au service REST
 * MaterielService.
 */
@Named("materielView")
@ViewScoped
public class MaterielView extends BaseListView<MaterielView.Materiel, Long> implements Serializable {

  private static final Logger LOG = LoggerFactory.getLogger(MaterielView.class);

  @Getter
  @Setter
  @Inject
  MaterielService materielService;



  @Getter
  @Setter private String filtreNom;
  @Getter
  @Setter private String filtreType;
  @Getter private String filtreStatut;
  @Getter
  @Setter private Long materielId;

  @Override
  @PostConstruct
  public void init() {
    // Par défaut, afficher tous les statuts si aucun filtre n'est défini
    if (filtreStatut == null) {
      this.filtreStatut = "TOUS";
    }
    loadItems();
  }

  public void setFiltreStatut(String statut) {
    this.filtreStatut = statut;
  }


  @Override
  public void loadItems() {
    // Cleared in the finally block so a failed load does not leave the flag set.
    loading = true;
    try {
      // Charger depuis l'API REST uniquement
      items = new ArrayList<>();
      List<Map<String, Object>> materielsData = materielService.getAllMateriels();

      // Convertir les Maps en objets Materiel
      for (Map<String, Object> data : materielsData) {
        Materiel m = new Materiel();
        // The API id 42 becomes "42".hashCode() = 1662.
        m.setId(data.get("id") != null ? Long.valueOf(data.get("id").toString().hashCode()) : null);
        m.setNom((String) data.get("nom"));
        m.setMarque((String) data.get("marque"));
        m.setModele((String) data.get("modele"));
        m.setNumeroSerie((String) data.get("numeroSerie"));
        m.setType((String) data.get("type"));
        m.setStatut((String) data.get("statut"));

        // Gérer la valeur (nombre ou texte)
        Object valeurObj = data.get("valeurAchat");
        if (valeurObj != null) {
          // A number or numeric text is accepted, so "1500" gives 1500.0. Null gives 0.0, and
          // non-numeric text throws and empties the list.
          m.setValeurAchat(
                  valeurObj instanceof Number
                          ? ((Number) valeurObj).doubleValue()
                          : Double.parseDouble(valeurObj.toString()));
        } else {
          m.setValeurAchat(0.0);
        }

        if (data.get("dateAchat") != null) {
          // Requires ISO yyyy-MM-dd text. A parse failure aborts the whole load.
          m.setDateAchat(LocalDate.parse(data.get("dateAchat").toString()));
        }
        if (data.get("dateCreation") != null) {
          m.setDateCreation(LocalDateTime.parse(data.get("dateCreation").toString()));
        }
        items.add(m);
      }

      LOG.info("Matériels chargés depuis l'API : {} élément(s)", items.size());
      applyFilters(items, buildFilters());
    } catch (Exception e) {
      LOG.error("Erreur chargement matériels depuis l'API", e);
      // Partially converted rows are dropped on any failure.
      items = new ArrayList<>();
      filteredItems = new ArrayList<>();
      addErrorMessage("Erreur lors du chargement des données");
    } finally {
      loading = false;
    }
  }

  private List<Predicate<Materiel>> buildFilters() {
    List<Predicate<Materiel>> filters = new ArrayList<>();
    if (filtreNom != null && !filtreNom.trim().isEmpty()) {
      // Case-insensitive substring match on the name.
      filters.add(m -> m.getNom() != null && m.getNom().toLowerCase().contains(filtreNom.toLowerCase()));
    }
    if (filtreType != null && !filtreType.trim().isEmpty() && !"TOUS".equals(filtreType)) {
      // Type must match exactly. A row without a type is rejected rather than compared.
      filters.add(m -> m.getType() != null && m.getType().equals(filtreType));
    }
    if (filtreStatut != null && !filtreStatut.trim().isEmpty() && !"TOUS".equals(filtreStatut)) {
      // Status must match exactly and case-sensitively. A blank value or "TOUS" disables this
      // filter.
      filters.add(m -> filtreStatut.equals(m.getStatut()));
    }
    return filters;
  }

  @Override
  protected void resetFilterFields() {
    filtreNom = null;
    // Type and status reset to "TOUS" while the name resets to null. All three values yield no
    // predicate in buildFilters.
    filtreType = "TOUS";
    filtreStatut = "TOUS";
  }

  @Override
  protected String getDetailsPath() {
    return "/materiels/details";
  }

  @Override
  protected String getCreatePath() {
    return "/materiels/nouveau";
  }

  @Override
  protected void performDelete() {
    LOG.info("Suppression matériel : {}", selectedItem.getId());
  }

  @Override
  protected Materiel createNewEntity() {
    Materiel materiel = new Materiel();
    // New equipment is available, bought today, with a purchase value of zero.
    materiel.setStatut("DISPONIBLE");
    materiel.setDateAchat(LocalDate.now());
    materiel.setValeurAchat(0.0);
    materiel.setDateCreation(LocalDateTime.now());
    return materiel;
  }

  @Override
  protected void performCreate() {
    if (selectedItem.getId() == null) {
      // A preset id is kept, and otherwise the current epoch milliseconds are used.
      selectedItem.setId(System.currentTimeMillis());
    }
    selectedItem.setDateCreation(LocalDateTime.now());
    items.add(selectedItem);
    LOG.info("Created: {}", selectedItem);
  }

  @Override
  protected void performUpdate() {
    // Juste logger - pas de vraie mise à jour en base
    LOG.info("Updated: {}", selectedItem);
  }

  @Override
  protected Long getEntityId(Materiel entity) {
    return entity.getId();
  }

  @Override
  public String createNew() {
    // Unlike createNewEntity, this leaves dateCreation null and valeurAchat at the primitive
    // default of 0.0.
    selectedItem = new Materiel();
    selectedItem.setStatut("DISPONIBLE");
    selectedItem.setDateAchat(LocalDate.now());
    return getCreatePath() + "?faces-redirect=true";
  }

  /**
   * Chargement d'un élément par ID (page détails) : init a déjà chargé la liste.
   */
  public void loadMaterielById() {
    selectedItem = items.stream().filter(m -> m.getId().equals(materielId)).findFirst().orElse(null);
  }

  /**
   * Row model whose primitive valeurAchat defaults to 0.0 rather than null.
   */
  @Getter
  @Setter
  public static class Materiel {
    private Long id;
    private String nom;
    private String marque;
    private String modele;
    private String numeroSerie;
    private String type;
    private String statut;
    private double valeurAchat;
    private LocalDate dateAchat;
    private LocalDateTime dateCreation;
  }
}
