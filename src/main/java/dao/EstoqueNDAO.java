/*
 * Declares a query returning stock entries for a store number, keyed by barcode.
 */
package dao;

import java.util.Map;

import models.EstoqueN;

public interface EstoqueNDAO {
	
	Map<String,EstoqueN> mapeiaComCodigoBarraPorLoja(int nLoja);
}
