/*
 * Abstract base for JSF list pages. It keeps the shared state: the loaded items, their filtered
 * subset, the single and multiple selection, a working entity with an editing flag, and paging and
 * sort settings. Nearly every public action (init, refresh, search, resetFilters, sort, save,
 * delete, deleteSelected) ends by calling the subclass's loadItems. That method must therefore
 * rebuild items and filteredItems from the current filter and sort fields. Subclasses supply the
 * data access, the CRUD hooks, the entity id and the navigation paths. User feedback goes out as
 * global FacesMessages, and navigation methods return outcome strings with faces-redirect.
 */
package dev.lions.btpxpress.view;

import jakarta.annotation.PostConstruct;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 🎯 CLASSE ABSTRAITE DE BASE POUR TOUTES LES VUES LISTE
 * 
 * Cette classe mère factorise le code commun pour éviter la duplication
 * dans les vues qui gèrent des listes.
 * 
 * Fonctionnalités incluses :
 * ✅ Gestion générique des listes (items, filteredItems)
 * ✅ Opérations CRUD standards (create, read, update, delete)
 * ✅ Filtrage et recherche multi-critères
 * ✅ Pagination et tri
 * ✅ Gestion de la sélection
 * ✅ Messages utilisateur centralisés
 * ✅ Navigation standard
 * 
 * Usage :
 * public class ClientsView extends BaseListView<Client, Long> {
 *     // Juste définir les spécificités métier
 * }
 * 
 * @param T Type de l'entité (Client, Chantier, Projet, etc.)
 * @param ID Type de l'identifiant (Long, String, UUID, etc.)
 */
public abstract class BaseListView<T, ID> implements Serializable {

    /**
     * The logger is keyed to the base class, so subclasses that use it log under BaseListView's
     * name.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(BaseListView.class);
    private static final long serialVersionUID = 1L;

    // 🎯 COLLECTIONS STANDARDISÉES
    protected List<T> items = new ArrayList<>();
    /**
     * The subset of items that passes the current filters; only applyFilters and the setter
     * replace it.
     */
    protected List<T> filteredItems = new ArrayList<>();
    protected T selectedItem;
    protected List<T> selectedItems = new ArrayList<>();
    /**
     * Set by prepareNew or prepareEdit and cleared by a successful save. The editing flag decides
     * whether save calls performUpdate or performCreate.
     */
    protected T entity; // Pour création/modification

    // 🎯 ÉTAT ET UI STANDARDISÉS
    protected boolean loading = false;
    protected boolean editing = false;
    protected String globalFilter;
    /**
     * Zero-based index of the first row on the current page; search and resetFilters set it back
     * to 0.
     */
    protected int first = 0;
    protected int pageSize = 10;
    /**
     * The base class only stores this value; it never computes it.
     */
    protected int totalRecords = 0;

    // 🎯 TRI
    protected String sortField;
    protected boolean sortAscending = true;

    // 🎯 SÉLECTION ET INTERACTION
    protected String selectionMode = "single"; // single, multiple

    /**
     * 🎯 MÉTHODE DE CYCLE DE VIE : Initialisation commune
     */
    @PostConstruct
    public void init() {
        LOG.debug("Initialisation de {}", this.getClass().getSimpleName());
        try {
            initializeFields();
            loadItems();
        } catch (Exception e) {
            LOG.error("Erreur lors de l'initialisation", e);
            addErrorMessage("Erreur lors du chargement des données");
        }
    }

    /**
     * 🎯 MÉTHODE TEMPLATE : À surcharger dans une vue pour initialiser ses champs
     */
    protected void initializeFields() {
        // Implémentation par défaut vide - à surcharger si nécessaire
    }

    /**
     * 🎯 MÉTHODE ABSTRAITE CRITIQUE : Chaque vue définit comment charger ses données
     */
    public abstract void loadItems();

    /**
     * 🎯 MÉTHODE STANDARDISÉE : Rafraîchir la liste
     */
    public void refresh() {
        LOG.debug("Rafraîchissement des données");
        loadItems();
    }

    /**
     * 🎯 FILTRAGE GÉNÉRIQUE : Méthode réutilisable pour tous les filtres
     */
    protected void applyFilters(List<T> sourceItems, List<Predicate<T>> filters) {
        // A null or empty filter list copies sourceItems unchanged. A null sourceItems throws in
        // either branch.
        if (filters == null || filters.isEmpty()) {
            this.filteredItems = new ArrayList<>(sourceItems);
        } else {
            // All predicates are joined with AND through reduce. With two filters, such as name
            // contains "pont" and status equals "EN_COURS", an item is kept only if both are true.
            // The orElse fallback only matters for an empty stream, which the first branch already
            // handles.
            this.filteredItems = sourceItems.stream()
                .filter(filters.stream().reduce(Predicate::and).orElse(x -> true))
                .collect(Collectors.toList());
        }
    }

    /**
     * 🎯 RECHERCHE STANDARDISÉE : Action de recherche commune
     */
    public void search() {
        LOG.debug("Recherche lancée pour {}", this.getClass().getSimpleName());
        // Going back to page 1 keeps a smaller result set from being shown at an offset past its
        // end.
        first = 0; // Retour page 1
        loadItems();
    }

    /**
     * 🎯 RÉINITIALISATION UNIVERSELLE : Reset tous les filtres
     */
    public void resetFilters() {
        LOG.debug("Réinitialisation des filtres pour {}", this.getClass().getSimpleName());
        globalFilter = null;
        sortField = null;
        sortAscending = true;
        first = 0;
        // The subclass clears its own filter fields before the reload, so loadItems already sees
        // them empty.
        resetFilterFields();
        loadItems();
    }

    /**
     * 🎯 MÉTHODE ABSTRAITE : Chaque vue remet à zéro ses propres filtres
     */
    protected abstract void resetFilterFields();

    /**
     * 🎯 TRI : Gestion du tri colonne par colonne
     */
    public void sort(String field) {
        // A null field throws here. Calling sort("nom") twice gives nom ascending, then nom
        // descending. Calling sort("client") after that gives client ascending.
        if (field.equals(sortField)) {
            sortAscending = !sortAscending; // Toggle
        } else {
            sortField = field;
            sortAscending = true;
        }
        LOG.debug("Tri par {} ({})", field, sortAscending ? "ASC" : "DESC");
        loadItems();
    }

    /**
     * 🎯 NAVIGATION VERS DÉTAILS : Action commune
     */
    public String viewDetails(ID id) {
        LOG.debug("Redirection vers détails : {}", id);
        // The id is added through string concatenation, so null becomes "null". With path
        // "/chantiers/" and id 42, the result is "/chantiers/?id=42&faces-redirect=true".
        return getDetailsPath() + "?id=" + id + "&faces-redirect=true";
    }

    /**
     * 🎯 NAVIGATION POUR ÉLÉMENT SÉLECTIONNÉ
     */
    public String viewSelectedDetails() {
        if (selectedItem == null) {
            addWarningMessage("Aucun élément sélectionné");
            // A null outcome keeps the user on the current page, where the warning is shown.
            return null;
        }
        return viewDetails(getEntityId(selectedItem));
    }

    /**
     * 🎯 MÉTHODE ABSTRAITE : Chaque vue définit sa propre URL de détails
     */
    protected abstract String getDetailsPath();

    /**
     * 🎯 CRÉATION STANDARDISÉE : Redirection vers la page de création
     */
    public String createNew() {
        LOG.debug("Redirection vers création");
        return getCreatePath() + "?faces-redirect=true";
    }

    /**
     * 🎯 MÉTHODE ABSTRAITE : Chaque vue définit sa propre URL de création
     */
    protected abstract String getCreatePath();

    /**
     * 🎯 INITIALISATION NOUVELLE ENTITÉ : Template pour création
     */
    public void prepareNew() {
        LOG.debug("Préparation nouvelle entité");
        entity = createNewEntity();
        // The views' performCreate and saveNew read selectedItem, so it holds the same new entity.
        selectedItem = entity;
        // Clearing editing makes the next save go to performCreate.
        editing = false;
    }

    /**
     * 🎯 MÉTHODE ABSTRAITE : Chaque vue sait créer sa propre entité
     */
    protected abstract T createNewEntity();

    /**
     * 🎯 ÉDITION STANDARDISÉE : Préparation modification
     */
    public void prepareEdit(T item) {
        LOG.debug("Préparation édition : {}", item);
        // The list element itself is assigned, not a copy, so form edits change the item held in
        // items directly.
        entity = item;
        editing = true;
    }

    /**
     * 🎯 SAUVEGARDE UNIVERSELLE : Action save commune
     */
    public void save() {
        // Order of steps: the subclass hook, then the success message, then the reload, then
        // clearing the form state. If the hook throws, entity and editing stay unchanged and only
        // an error message is added. loading is always reset in finally.
        try {
            loading = true;
            if (editing) {
                performUpdate();
                addSuccessMessage("Modification réussie");
            } else {
                performCreate();
                addSuccessMessage("Création réussie");
            }
            loadItems();
            entity = null;
            editing = false;
        } catch (Exception e) {
            LOG.error("Erreur lors de la sauvegarde", e);
            addErrorMessage("Erreur lors de la sauvegarde : " + e.getMessage());
        } finally {
            loading = false;
        }
    }

    /**
     * 🎯 MÉTHODES ABSTRAITES : Chaque vue implémente sa logique CRUD
     */
    protected abstract void performCreate();
    protected abstract void performUpdate();

    /**
     * 🎯 SUPPRESSION STANDARDISÉE : Action delete commune
     */
    public void delete() {
        // performDelete works on selectedItem, so without a selection there is nothing for it to
        // act on.
        if (selectedItem == null) {
            addWarningMessage("Aucun élément sélectionné");
            return;
        }
        
        try {
            loading = true;
            LOG.info("Suppression : {}", selectedItem);
            performDelete();
            // remove relies on the element's equals; a class that does not override it is matched
            // by identity.
            items.remove(selectedItem);
            selectedItem = null;
            addSuccessMessage("Suppression réussie");
            loadItems(); // Rechargement complet
        } catch (Exception e) {
            LOG.error("Erreur lors de la suppression", e);
            addErrorMessage("Erreur lors de la suppression : " + e.getMessage());
        } finally {
            loading = false;
        }
    }

    /**
     * 🎯 SUPPRESSION MULTIPLE : Pour sélection multiple
     */
    public void deleteSelected() {
        if (selectedItems == null || selectedItems.isEmpty()) {
            addWarningMessage("Aucun élément sélectionné");
            return;
        }

        try {
            loading = true;
            // The count is taken before the loop because selectedItems is cleared later.
            int count = selectedItems.size();
            
            // performDelete only sees selectedItem, so the loop points it at each item in turn. If
            // one call throws, the earlier deletions stay done, the loop stops, and selectedItems
            // is not cleared.
            for (T item : selectedItems) {
                selectedItem = item;
                performDelete();
            }
            
            loadItems();
            selectedItems.clear();
            selectedItem = null;
            addSuccessMessage(count + " élément(s) supprimé(s)");
        } catch (Exception e) {
            LOG.error("Erreur lors de la suppression multiple", e);
            addErrorMessage("Erreur lors de la suppression");
        } finally {
            loading = false;
        }
    }

    /**
     * 🎯 MÉTHODE ABSTRAITE : Chaque vue implémente sa suppression
     */
    protected abstract void performDelete();

    /**
     * 🎯 MÉTHODE ABSTRAITE : Chaque vue sait extraire l'ID de son entité
     */
    protected abstract ID getEntityId(T item);

    /**
     * 🎯 MESSAGES STANDARDISÉS : Centralisés pour la cohérence
     */
    protected void addSuccessMessage(String message) {
        // A null client id makes the message global. FacesContext.getCurrentInstance() returns
        // null outside a JSF request, so these helpers only work during request processing.
        FacesContext.getCurrentInstance().addMessage(null,
            new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès", message));
    }

    protected void addErrorMessage(String message) {
        FacesContext.getCurrentInstance().addMessage(null,
            new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur", message));
    }

    protected void addWarningMessage(String message) {
        FacesContext.getCurrentInstance().addMessage(null,
            new FacesMessage(FacesMessage.SEVERITY_WARN, "Attention", message));
    }

    protected void addInfoMessage(String message) {
        FacesContext.getCurrentInstance().addMessage(null,
            new FacesMessage(FacesMessage.SEVERITY_INFO, "Information", message));
    }

    /**
     * 🎯 ÉTATS COMPUTED : Propriétés calculées communes
     */
    public boolean isEmpty() {
        // These computed values look at items, not filteredItems, and treat a null list as empty.
        return items == null || items.isEmpty();
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public boolean hasSelection() {
        return selectedItem != null;
    }

    public boolean hasMultipleSelection() {
        return selectedItems != null && !selectedItems.isEmpty();
    }

    // 🎯 GETTERS ET SETTERS STANDARDISÉS
    public List<T> getItems() { return items; }
    public List<T> getFilteredItems() { return filteredItems; }
    public T getSelectedItem() { return selectedItem; }
    public List<T> getSelectedItems() { return selectedItems; }
    public T getEntity() { return entity; }
    public boolean isLoading() { return loading; }
    public boolean isEditing() { return editing; }
    public String getGlobalFilter() { return globalFilter; }
    public int getFirst() { return first; }
    public int getPageSize() { return pageSize; }
    public int getTotalRecords() { return totalRecords; }
    public String getSortField() { return sortField; }
    public boolean isSortAscending() { return sortAscending; }
    public String getSelectionMode() { return selectionMode; }

    public void setItems(final List<T> items) { this.items = items; }
    public void setFilteredItems(final List<T> filteredItems) { this.filteredItems = filteredItems; }
    public void setSelectedItem(final T selectedItem) { this.selectedItem = selectedItem; }
    public void setSelectedItems(final List<T> selectedItems) { this.selectedItems = selectedItems; }
    public void setEntity(final T entity) { this.entity = entity; }
    public void setLoading(final boolean loading) { this.loading = loading; }
    public void setEditing(final boolean editing) { this.editing = editing; }
    public void setGlobalFilter(final String globalFilter) { this.globalFilter = globalFilter; }
    public void setFirst(final int first) { this.first = first; }
    public void setPageSize(final int pageSize) { this.pageSize = pageSize; }
    public void setTotalRecords(final int totalRecords) { this.totalRecords = totalRecords; }
    public void setSortField(final String sortField) { this.sortField = sortField; }
    public void setSortAscending(final boolean sortAscending) { this.sortAscending = sortAscending; }
    public void setSelectionMode(final String selectionMode) { this.selectionMode = selectionMode; }
}
