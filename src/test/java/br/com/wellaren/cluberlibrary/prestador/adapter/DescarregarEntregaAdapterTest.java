/*
 * Checks the selection of DescarregarEntregaAdapter. Toggling a position twice deselects it. The
 * SparseArray from getSelectedItems still holds the chosen rows after removeSelection clears the
 * selection. Removing those rows by position leaves a list whose one row can then all be selected.
 */
package br.com.wellaren.cluberlibrary.prestador.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DescarregarEntregaAdapterTest {

    @Test
    public void endingTheSelectionLeavesTheArrayOfThePendingRequestIntact() {
        // Three rows, DestinoID 11, 12 and 13, at positions 0, 1 and 2.
        List<DestinoMercadoria> list = DestinoMercadoria.decodeJsonList(
                "[{\"objDestino\":{\"DestinoID\":11}},{\"objDestino\":{\"DestinoID\":12}},{\"objDestino\":{\"DestinoID\":13}}]");
        DescarregarEntregaAdapter adapter = new DescarregarEntregaAdapter(RuntimeEnvironment.getApplication(), list, null, null);

        adapter.toggleSelection(0, list.get(0));
        adapter.toggleSelection(2, list.get(2));
        adapter.toggleSelection(1, list.get(1));
        // Position 1 toggled twice ends unselected, leaving positions 0 and 2: two of three, so
        // allSelected is false.
        adapter.toggleSelection(1, list.get(1));
        assertEquals(2, adapter.getSelectedCount());
        assertFalse(adapter.allSelected());

        // EntregaDescarregarActivity sends this array with the request, then ends the action mode.
        SparseArray<DestinoMercadoria> enviados = adapter.getSelectedItems();
        adapter.removeSelection();

        assertEquals(0, adapter.getSelectedCount());
        // The array taken before removeSelection keeps both entries, so clearing the selection
        // must not empty that same object.
        assertEquals(2, enviados.size());

        // On success the activity removes the sent rows by their positions, highest first.
        List<DestinoMercadoria> restantes = adapter.getList();
        // Keys go from last to first, removing position 2 and then 0. In ascending order row 11
        // would go first, and get(2) on the two rows left would be out of range.
        for (int i = enviados.size() - 1; i >= 0; i--)
            restantes.remove(restantes.get(enviados.keyAt(i)));
        adapter.setList(restantes);

        assertEquals(1, adapter.getItemCount());
        // Only row 12, the one deselected, is left.
        assertEquals(12, adapter.getList().get(0).getObjDestino().getDestinoID());

        adapter.selectAll();
        assertTrue(adapter.allSelected());
    }
}
