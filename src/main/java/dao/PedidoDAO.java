/*
 * Declares the lookup of a single order by its order number.
 */
package dao;

import br.com.zalrinix.modelo.Pedido;

public interface PedidoDAO {

    Pedido buscaPorId(Long nPedido);

}
