/*
 * Declares lookups of suppliers by code, by exact name and by name fragment, plus a list of active
 * suppliers and a map of all suppliers keyed by code.
 */
package dao;

import java.util.List;
import java.util.Map;

import models.Fornecedor;

public interface FornecedorDAO {
	Fornecedor buscaPorCodFornecedor(long codFornecedor);

	Map<Integer,Fornecedor> mapeiaComCodFornecedor();
	
	Fornecedor buscaPorNome(String nome);
	
	List<Fornecedor> listaAtivos();

	List<Fornecedor> listaComNomeContendo(String trecho);
}
