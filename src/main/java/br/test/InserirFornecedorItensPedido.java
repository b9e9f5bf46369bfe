/*
 * Links each item in its list to a set of suppliers in the fornecedoritempedido table of the
 * operator's compras database, and is run as a Callable task. call opens one connection and
 * resolves each supplier code to a Fornecedor through FornecedorDao. For every item and supplier
 * pair it then queries for an existing link and inserts one only when none is found. The thread
 * number only labels progress messages, and call returns true once every pair is handled.
 */
package br.test;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.FornecedorDao;
import br.com.zalrinix.modelo.Fornecedor;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class InserirFornecedorItensPedido implements Callable<Boolean>{
	
	private List<ItemPedido> itens;
	private Operador operador;
	private int nThread;

	/**
	 * Stores the given item list reference as is; each task works on its own slice of items,
	 * tagged with nthread.
	 */
	public InserirFornecedorItensPedido(Operador operador, List<ItemPedido> itens, int nthread) {
		this.itens = itens;
		this.operador  = operador;
		this.nThread = nthread;
	}

	@Override
	public Boolean call() throws Exception {
		
		Connection conMysqlCotacao = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
		
		// Both statements are prepared once and reused for every pair, with fresh parameters set
		// on each pass.
		PreparedStatement stmtInsertFornecedoritempedido = (PreparedStatement) conMysqlCotacao.prepareStatement("insert into fornecedoritempedido (itempedido_cod_itempedido, codfornecedor) values (?, ?);");
		PreparedStatement stmtSelect = (PreparedStatement) conMysqlCotacao.prepareStatement("select cod_fornecedoritempedido from fornecedoritempedido where itempedido_cod_itempedido = ? and codfornecedor = ?;");
		ResultSet rsMysql = null;
		
		// Supplier codes to link. Each is resolved to a Fornecedor once, before the item loop, so
		// lookups are not repeated per item.
		List<Long> codsFornecedores = new ArrayList<Long>();
		
		codsFornecedores.add(403L);
		
		FornecedorDao fornecedorDao = new FornecedorDao();
		List<Fornecedor> fornecedores = new ArrayList<Fornecedor>();

		for (Long codFornec : codsFornecedores) {
			Fornecedor fornecedor = fornecedorDao.buscaFornecedor(operador, codFornec);
			fornecedores.add(fornecedor);
		}
		
		// Starts at 1 so the progress line reads, for example, "item 1 de 50" for the first of
		// fifty items.
		int tamanhoLista = 1;
		
		for(ItemPedido itemPedido : itens) {
			System.err.println("Thread "+nThread+" processando item "+tamanhoLista+" de "+itens.size());
			tamanhoLista++;
			
			for (Fornecedor fornecedor : fornecedores) {
				
				// setInt unboxes codItemPedido, so an item whose code was never set throws
				// NullPointerException here.
				stmtSelect.setInt(1, itemPedido.getCodItemPedido());
				stmtSelect.setLong(2, fornecedor.getCodFornec());
				
				rsMysql = (ResultSet) stmtSelect.executeQuery();
				
				// A row means this pair is already linked, so the insert is skipped and a pair
				// never gets a second row from this task.
				if(rsMysql.next()) {
					System.out.println("ItemPedido "+itemPedido.getCodItemPedido()+" para fornecedor de código:"+fornecedor.getCodFornec() +" já foi adicionado antes!");
				}else {
					stmtInsertFornecedoritempedido.setInt(1, itemPedido.getCodItemPedido());
					stmtInsertFornecedoritempedido.setLong(2, fornecedor.getCodFornec());
					
					stmtInsertFornecedoritempedido.execute();	
					
					System.out.println("Adicionando ItemPedido " +itemPedido.getCodItemPedido()+" para fornecedor de código:"+fornecedor.getCodFornec());
				}
			}
			
		}
		
		conMysqlCotacao.close();
		
		stmtInsertFornecedoritempedido.close();
		
		
		return true;
	}
}
