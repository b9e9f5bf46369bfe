/*
 * Declares reads of the supplier records tied to an operator's order, as a list, a map or a single
 * vendor lookup, plus an insert.
 */
package dao;

import java.util.List;
import java.util.Map;

import br.com.zalrinix.modelo.FornecedorDoPedido;

public interface FornecedorDoPedidoDAO {
	
	Map<Integer,FornecedorDoPedido> mapeiaPorCotacaoComNregVendedor(Long codInternoOperador,Long nPedido);
	
	List<FornecedorDoPedido> listaPorCotacao(Long codInternoOperador,Long nPedido);
	
	long inserir(FornecedorDoPedido fornecedorDoPedido);
	
	FornecedorDoPedido buscaPorOperadorPedidoEVendedor(Long codInternoOperador,Long nPedido,Integer nRegVendedor);
}
