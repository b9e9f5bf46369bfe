/*
 * Reads supplier data from the fornecedor and fornecedoritens tables. Each call gets its own
 * connection from ConnectionFactory.getConnectionMysqlOperador for the given operator and the
 * "central" target. Each method then runs one prepared query and maps the rows to Fornecedor
 * objects, names or codes. It closes the result set, statement and connection in that order before
 * returning. The class keeps no fields, so calls share no state, and an SQLException goes back to
 * the caller.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Fornecedor;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FornecedorDao {

	/**
	 * Returns every supplier whose cotacao column is 1, with all address, contact and email
	 * columns mapped. The result is an empty list, not null, when nothing matches. The query has
	 * no order by, so row order is whatever the database returns.
	 */
	public List<Fornecedor> buscarFornecedores(Operador operador) throws SQLException {

		StringBuilder sqlMysql = new StringBuilder();

		sqlMysql.append("select codFornec, nome, celular, cnpj, cidade, cep, email, endereco, bairro, uf, nomeCompleto, complemento, numero, fax, codMunicipio, email1, email2, email3, email4, email5 ");
		sqlMysql.append("from fornecedor ");
		sqlMysql.append("where cotacao = 1;");

		Connection conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql.toString());

		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();

		List<Fornecedor> listaFornecedor = new ArrayList<>();
		Fornecedor fornecedor;

		while (rsMysql.next()) {
			fornecedor = new Fornecedor();
			fornecedor.setCodFornec(rsMysql.getLong("codFornec"));
			fornecedor.setNome(rsMysql.getString("nome"));
			fornecedor.setCelular(rsMysql.getString("celular"));
			fornecedor.setCnpj(rsMysql.getString("cnpj"));
			fornecedor.setCidade(rsMysql.getString("cidade"));
			fornecedor.setCep(rsMysql.getString("cep"));
			fornecedor.setEmail(rsMysql.getString("email"));
			fornecedor.setEmail1(rsMysql.getString("email1"));
			fornecedor.setEmail2(rsMysql.getString("email2"));
			fornecedor.setEmail3(rsMysql.getString("email3"));
			fornecedor.setEmail4(rsMysql.getString("email4"));
			fornecedor.setEmail5(rsMysql.getString("email5"));
			fornecedor.setEndereco(rsMysql.getString("endereco"));
			fornecedor.setBairro(rsMysql.getString("bairro"));
			fornecedor.setUf(rsMysql.getString("uf"));

			fornecedor.setNomeCompleto(rsMysql.getString("nomeCompleto"));
			fornecedor.setComplemento(rsMysql.getString("complemento"));
			fornecedor.setNumero(rsMysql.getString("numero"));
			fornecedor.setFax(rsMysql.getString("fax"));
			fornecedor.setCodMunicipio(rsMysql.getString("codMunicipio"));

			listaFornecedor.add(fornecedor);
		}

		rsMysql.close();
		stmtMysql.close();
		conMysql.close();

		return listaFornecedor;
	}

	/**
	 * Looks up one supplier by code, and the result stays null when no row matches. If several
	 * rows matched, each one replaces the previous object and the last row wins.
	 */
	public Fornecedor buscaFornecedor(Operador operador, Long codFornecedor) throws SQLException {
		StringBuilder sqlMysql = new StringBuilder();

		sqlMysql.append("select codFornec, nome, celular, cnpj, cidade, cep, email, endereco, bairro, uf, nomeCompleto, complemento, numero, fax, codMunicipio, email1, email2, email3, email4, email5 ");
		sqlMysql.append("from fornecedor ");
		sqlMysql.append("where codFornec = ?;");

		Connection conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql.toString());
		// setLong takes a primitive long, so codFornecedor must be non-null. A null value unboxes
		// to a NullPointerException before the query runs.
		stmtMysql.setLong(1, codFornecedor);

		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();

		Fornecedor fornecedor = null;

		while (rsMysql.next()) {
			fornecedor = new Fornecedor();
			// The code comes from the argument rather than the row, and it equals the row's
			// codFornec by the where clause.
			fornecedor.setCodFornec(codFornecedor);
			fornecedor.setNome(rsMysql.getString("nome"));
			fornecedor.setCelular(rsMysql.getString("celular"));
			fornecedor.setCnpj(rsMysql.getString("cnpj"));
			fornecedor.setCidade(rsMysql.getString("cidade"));
			fornecedor.setCep(rsMysql.getString("cep"));
			fornecedor.setEmail(rsMysql.getString("email"));
			fornecedor.setEmail1(rsMysql.getString("email1"));
			fornecedor.setEmail2(rsMysql.getString("email2"));
			fornecedor.setEmail3(rsMysql.getString("email3"));
			fornecedor.setEmail4(rsMysql.getString("email4"));
			fornecedor.setEmail5(rsMysql.getString("email5"));
			fornecedor.setEndereco(rsMysql.getString("endereco"));
			fornecedor.setBairro(rsMysql.getString("bairro"));
			fornecedor.setUf(rsMysql.getString("uf"));

			fornecedor.setNomeCompleto(rsMysql.getString("nomeCompleto"));
			fornecedor.setComplemento(rsMysql.getString("complemento"));
			fornecedor.setNumero(rsMysql.getString("numero"));
			fornecedor.setFax(rsMysql.getString("fax"));
			fornecedor.setCodMunicipio(rsMysql.getString("codMunicipio"));
		}

		rsMysql.close();
		stmtMysql.close();
		conMysql.close();

		return fornecedor;
	}

	/**
	 * Lists the suppliers linked to a barcode in fornecedoritens, joined to fornecedor to get the
	 * name. Only the code and name are filled on each Fornecedor. There is no match when the
	 * barcode has no item rows.
	 */
	public List<Fornecedor> buscaFornecedoresDoItem(Operador operador, String codigoBarra) throws SQLException {

		StringBuilder sqlMysql = new StringBuilder();

		sqlMysql.append("select fornecedoritens.CodFornecedor , fornecedor.Nome ");
		sqlMysql.append("from fornecedoritens, fornecedor ");
		sqlMysql.append("where fornecedoritens.codigobarra = ?");
		sqlMysql.append("and fornecedoritens.CodFornecedor = fornecedor.CodFornec ");
		// Grouping by supplier code folds several item rows of the same supplier into one, so each
		// supplier appears once in the list.
		sqlMysql.append("group by fornecedoritens.CodFornecedor;");

		Connection conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql.toString());
		stmtMysql.setString(1, codigoBarra);

		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();

		List<Fornecedor> lista = new ArrayList<>();
		Fornecedor fornecedor;

		while (rsMysql.next()) {
			fornecedor = new Fornecedor();
			fornecedor.setCodFornec(rsMysql.getLong("CodFornecedor"));
			// The query selects fornecedor.Nome, and JDBC matches column labels without regard to
			// case, so "nome" finds it.
			fornecedor.setNome(rsMysql.getString("nome"));
			lista.add(fornecedor);
		}

		rsMysql.close();
		stmtMysql.close();
		conMysql.close();

		return lista;
	}

	/**
	 * Returns the names of suppliers whose name contains the term, in ascending name order. The
	 * list is empty when none match.
	 */
	public List<String> buscarNomeFornecedoresLike(Operador operador, String termo) throws SQLException{
	
		Connection conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
		String sqlMysql = "select nome from fornecedor where nome like ? order by nome;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		// Wrapping the term in % gives a contains match, so "ab" matches "Cabral". A % or _ inside
		// termo still acts as a wildcard. An empty term matches every non-null name, and a null
		// term becomes the literal pattern "%null%".
		stmtMysql.setString(1, "%" + termo + "%");
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<String> lista = new ArrayList<>();
		while (rsMysql.next()) {
			lista.add(rsMysql.getString("nome"));
		}
		
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		
		return lista;
	}

	/**
	 * Returns the code of the supplier with exactly this name, or null when none exists. If names
	 * repeat, the loop keeps overwriting and the last row read wins.
	 */
	public Long buscaCodFornecedorPeloNome(Operador operador, String nome) throws SQLException{

		StringBuilder sqlMysql = new StringBuilder();
		
		sqlMysql.append("select CodFornec from fornecedor ");
		sqlMysql.append("where nome = ?;");
		
		Connection conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql.toString());
		stmtMysql.setString(1, nome);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

		Long codFornecedor = null;
		
		while (rsMysql.next()) {
			// getLong gives 0 when the column is SQL NULL, so a found row never yields null here.
			codFornecedor = rsMysql.getLong("CodFornec");
		}
		
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();

		return codFornecedor;
	}

}
