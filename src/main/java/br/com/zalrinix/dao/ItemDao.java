/*
 * Reads item rows from the itens table over a JDBC connection the caller supplies, and maps each
 * row into an Item. Every query uses the same eight-column select and the same row-to-Item
 * mapping. Each adds one filter (group, subgroup, barcode, internal number, description, list code
 * or supplier) and always keeps CodDesativado = 0, so only items with that flag at zero come back.
 * Each method closes its own result set and statement but leaves the connection open, so the
 * caller opens it before the call and closes it afterwards. List methods return an empty list when
 * nothing matches, and single-item methods return null.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.modelo.Item;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state, so one instance can run its queries in any order, as long as each call gets an
 * open connection.
 */
public class ItemDao {

	/**
	 * Matches both the group and the subgroup code. The query has no ORDER BY, so the list comes
	 * back in whatever order the database returns, unlike the other list methods, which sort by
	 * Descricao.
	 */
	public List<Item> buscaItensPorGrupoSubGrupo(int codGrupo,
			int codSubGrupo, Connection conMysql) throws SQLException {
		String sqlMysql = "select nInterno, CodigoBarra, Descricao, Abreviacao, CodGrupo, CodGrupoSub, CodFornecedor, qtdemb from central.itens where CodGrupo=? and CodGrupoSub=? and CodDesativado = 0;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql
				.prepareStatement(sqlMysql);
		// Parameter indexes follow the order of the placeholders in the SQL: CodGrupo first, then
		// CodGrupoSub.
		stmtMysql.setInt(1, codGrupo);
		stmtMysql.setInt(2, codSubGrupo);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<Item> lista = new ArrayList<Item>();
		// Each row becomes a new Item. The labels read here must match the select list, because
		// asking for a label that is not in the result makes the getter throw SQLException.
		while (rsMysql.next()) {
			Item item = new Item();
			item.setnInterno(rsMysql.getLong("nInterno"));
			item.setCodigoBarra(rsMysql.getString("CodigoBarra"));
			item.setDescricao(rsMysql.getString("Descricao"));
			item.setAbreviacao(rsMysql.getString("Abreviacao"));
			item.setCodGrupo(rsMysql.getInt("CodGrupo"));
			item.setCodSubGrupo(rsMysql.getInt("CodGrupoSub"));
			item.setCodFornecedor(rsMysql.getInt("CodFornecedor"));
			item.setQtdEmb(rsMysql.getDouble("qtdEmb"));
			lista.add(item);
		}
		// Closing comes only after the loop, because reading from a closed result set throws
		// SQLException.
		rsMysql.close();
		stmtMysql.close();
		return lista;

	}

	/**
	 * Uses the same mapping as the group-and-subgroup search, filtered only by group and sorted by
	 * Descricao.
	 */
	public List<Item> buscaItensPorGrupo(int codGrupo, Connection conMysql)
			throws SQLException {
		String sqlMysql = "select nInterno, CodigoBarra, Descricao, Abreviacao, CodGrupo, CodGrupoSub, CodFornecedor, qtdemb from central.itens where CodGrupo=? and CodDesativado = 0 order by Descricao;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql
				.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, codGrupo);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<Item> lista = new ArrayList<Item>();
		while (rsMysql.next()) {
			Item item = new Item();
			item.setnInterno(rsMysql.getLong("nInterno"));
			item.setCodigoBarra(rsMysql.getString("CodigoBarra"));
			item.setDescricao(rsMysql.getString("Descricao"));
			item.setAbreviacao(rsMysql.getString("Abreviacao"));
			item.setCodGrupo(rsMysql.getInt("CodGrupo"));
			item.setCodSubGrupo(rsMysql.getInt("CodGrupoSub"));
			item.setCodFornecedor(rsMysql.getInt("CodFornecedor"));
			item.setQtdEmb(rsMysql.getDouble("qtdEmb"));
			lista.add(item);
		}
		rsMysql.close();
		stmtMysql.close();
		return lista;
	}

	/**
	 * Looks up an item by barcode. The loop replaces item on every row, so if several active rows
	 * share the barcode, the last one in Descricao order is returned. If no row matches, the
	 * result stays null.
	 */
	public Item buscaItem(String CodigoBarra, Connection conMysql)
			throws SQLException {
		String sqlMysql = "select nInterno, CodigoBarra, Descricao, Abreviacao, CodGrupo, CodGrupoSub, CodFornecedor, qtdemb from central.itens where CodigoBarra=? and CodDesativado = 0 order by Descricao;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql
				.prepareStatement(sqlMysql);
		stmtMysql.setString(1, CodigoBarra);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		Item item = null;
		while (rsMysql.next()) {
			item = new Item();
			item.setnInterno(rsMysql.getLong("nInterno"));
			item.setCodigoBarra(rsMysql.getString("CodigoBarra"));
			item.setDescricao(rsMysql.getString("Descricao"));
			item.setAbreviacao(rsMysql.getString("Abreviacao"));
			item.setCodGrupo(rsMysql.getInt("CodGrupo"));
			item.setCodSubGrupo(rsMysql.getInt("CodGrupoSub"));
			item.setCodFornecedor(rsMysql.getInt("CodFornecedor"));
			item.setQtdEmb(rsMysql.getDouble("qtdEmb"));
		}
		rsMysql.close();
		stmtMysql.close();
		return item;

	}

	/**
	 * Looks up an item by internal number. setLong unboxes the Long argument, so a null nInterno
	 * throws NullPointerException before the query runs. If no row matches, the result stays null.
	 */
	public Item buscaItem(Long nInterno, Connection conMysql)
			throws SQLException {
		String sqlMysql = "select nInterno, CodigoBarra, Descricao, Abreviacao, CodGrupo, CodGrupoSub, CodFornecedor, qtdemb from central.itens where nInterno=? and CodDesativado = 0;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql
				.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, nInterno);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		Item item = null;
		while (rsMysql.next()) {
			item = new Item();
			item.setnInterno(rsMysql.getLong("nInterno"));
			item.setCodigoBarra(rsMysql.getString("CodigoBarra"));
			item.setDescricao(rsMysql.getString("Descricao"));
			item.setAbreviacao(rsMysql.getString("Abreviacao"));
			item.setCodGrupo(rsMysql.getInt("CodGrupo"));
			item.setCodSubGrupo(rsMysql.getInt("CodGrupoSub"));
			item.setCodFornecedor(rsMysql.getInt("CodFornecedor"));
			item.setQtdEmb(rsMysql.getDouble("qtdEmb"));
		}
		rsMysql.close();
		stmtMysql.close();
		return item;

	}

	/**
	 * Wraps the term in percent signs so it matches anywhere in Descricao: "cafe" becomes
	 * "%cafe%". An empty term gives "%%", which matches every active item with a non-null
	 * Descricao. A null term becomes the text "%null%". Any % or _ inside the term acts as a LIKE
	 * wildcard.
	 */
	public List<Item> buscaItensDescricaoLike(String termoDescricao,
			Connection conMysql) throws SQLException {
		String sqlMysql = "select nInterno, CodigoBarra, Descricao, Abreviacao, CodGrupo, CodGrupoSub, CodFornecedor, qtdemb from central.itens where Descricao like ? and CodDesativado = 0 order by Descricao;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql
				.prepareStatement(sqlMysql);
		stmtMysql.setString(1, "%" + termoDescricao + "%");
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<Item> lista = new ArrayList<Item>();
		while (rsMysql.next()) {
			Item item = new Item();
			item.setnInterno(rsMysql.getLong("nInterno"));
			item.setCodigoBarra(rsMysql.getString("CodigoBarra"));
			item.setDescricao(rsMysql.getString("Descricao"));
			item.setAbreviacao(rsMysql.getString("Abreviacao"));
			item.setCodGrupo(rsMysql.getInt("CodGrupo"));
			item.setCodSubGrupo(rsMysql.getInt("CodGrupoSub"));
			item.setCodFornecedor(rsMysql.getInt("CodFornecedor"));
			item.setQtdEmb(rsMysql.getDouble("qtdEmb"));
			lista.add(item);
		}
		rsMysql.close();
		stmtMysql.close();
		return lista;

	}

	/**
	 * Filters on CodFornecLista rather than on a group. The table name here has no schema, so it
	 * resolves against the connection's default database instead of the central schema named in
	 * the other queries.
	 */
	public List<Item> buscaItensPorListaPredefinida(int codLista,
			Connection conMysql) throws SQLException {
		String sqlMysql = "select nInterno, CodigoBarra, Descricao, Abreviacao, CodGrupo, CodGrupoSub, CodFornecedor, qtdemb from itens where CodFornecLista = ? and CodDesativado = 0 order by Descricao;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql
				.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, codLista);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<Item> lista = new ArrayList<Item>();
		while (rsMysql.next()) {
			Item item = new Item();
			item.setnInterno(rsMysql.getLong("nInterno"));
			item.setCodigoBarra(rsMysql.getString("CodigoBarra"));
			item.setDescricao(rsMysql.getString("Descricao"));
			item.setAbreviacao(rsMysql.getString("Abreviacao"));
			item.setCodGrupo(rsMysql.getInt("CodGrupo"));
			item.setCodSubGrupo(rsMysql.getInt("CodGrupoSub"));
			item.setCodFornecedor(rsMysql.getInt("CodFornecedor"));
			item.setQtdEmb(rsMysql.getDouble("qtdEmb"));
			lista.add(item);
		}
		rsMysql.close();
		stmtMysql.close();
		return lista;

	}

	/**
	 * Finds items through the fornecedoritens link table, joined on barcode. An item linked to the
	 * supplier by more than one row appears once per link. CodFornecedor is read from the itens
	 * row, so it can differ from the supplier passed in.
	 */
	public List<Item> buscaItensPorFornecedor(Long codFornecedor,
			Connection conMysql) throws SQLException {
		// The select prefixes each column with its table name, but the result labels are the bare
		// column names, so the mapping below reads them without prefixes, as the other methods do.
		String sqlMysql = "select itens.nInterno, itens.CodigoBarra, itens.Descricao, itens.Abreviacao, itens.CodGrupo, itens.CodGrupoSub, itens.CodFornecedor, itens.qtdemb from fornecedoritens, itens where fornecedoritens.codfornecedor = ? and fornecedoritens.codigobarra = itens.codigobarra and itens.CodDesativado = 0 order by itens.descricao;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql
				.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, codFornecedor);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<Item> lista = new ArrayList<Item>();
		while (rsMysql.next()) {
			Item item = new Item();
			item.setnInterno(rsMysql.getLong("nInterno"));
			item.setCodigoBarra(rsMysql.getString("CodigoBarra"));
			item.setDescricao(rsMysql.getString("Descricao"));
			item.setAbreviacao(rsMysql.getString("Abreviacao"));
			item.setCodGrupo(rsMysql.getInt("CodGrupo"));
			item.setCodSubGrupo(rsMysql.getInt("CodGrupoSub"));
			item.setCodFornecedor(rsMysql.getInt("CodFornecedor"));
			item.setQtdEmb(rsMysql.getDouble("qtdEmb"));
			lista.add(item);
		}
		rsMysql.close();
		stmtMysql.close();
		return lista;

	}

	/**
	 * Filters directly on itens.codfornecedor, without the link table. Only items whose own
	 * supplier column equals the argument are listed. A null argument throws NullPointerException
	 * when setLong unboxes it.
	 */
	public List<Item> buscaItensPorListaPredefinidaPorFornecedor(
			Long codFornecedor, Connection conMysql) throws SQLException {
		String sqlMysql = "select nInterno, CodigoBarra, Descricao, Abreviacao, CodGrupo, CodGrupoSub, CodFornecedor, qtdemb from itens where codfornecedor = ? and CodDesativado = 0 order by Descricao;";

		PreparedStatement stmtMysql = (PreparedStatement) conMysql
				.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, codFornecedor);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<Item> lista = new ArrayList<Item>();
		while (rsMysql.next()) {
			Item item = new Item();
			item.setnInterno(rsMysql.getLong("nInterno"));
			item.setCodigoBarra(rsMysql.getString("CodigoBarra"));
			item.setDescricao(rsMysql.getString("Descricao"));
			item.setAbreviacao(rsMysql.getString("Abreviacao"));
			item.setCodGrupo(rsMysql.getInt("CodGrupo"));
			item.setCodSubGrupo(rsMysql.getInt("CodGrupoSub"));
			item.setCodFornecedor(rsMysql.getInt("CodFornecedor"));
			item.setQtdEmb(rsMysql.getDouble("qtdEmb"));
			lista.add(item);
		}
		rsMysql.close();
		stmtMysql.close();
		return lista;

	}

}
