/*
 * Loads supplier rows from the fornecedor table through a JDBC connection passed in by the caller,
 * and turns each row into a Fornecedor. Every public query follows the same pattern: prepare,
 * bind, execute, build objects through preencheFornecedor, then close the ResultSet and the
 * statement in separate try blocks in finally. SQLException is rethrown as an unchecked
 * RuntimeException. The connection itself is left open for the caller to manage.
 */
package dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.Fornecedor;

public class FornecedorDAOJDBC implements FornecedorDAO{
	private Connection conDB;

	public FornecedorDAOJDBC(Connection conDB) {
		super();
		this.conDB = conDB;
	}

	@Override
	public List<Fornecedor> listaComNomeContendo(String trecho) {
		PreparedStatement stmt= null;
		ResultSet rs = null;
		try{
			String sql="SELECT * FROM fornecedor WHERE nome LIKE ?;";
			stmt=conDB.prepareStatement(sql);
			// The fragment is wrapped in % on both sides, so it matches anywhere in the name. An
			// empty fragment gives %% and matches every non-null name, and any % or _ inside the
			// fragment still acts as a LIKE wildcard.
			stmt.setString(1, "%"+trecho+"%");
			rs=stmt.executeQuery();
			List<Fornecedor> fornecedorList= new ArrayList<>();
			while (rs.next()){
				Fornecedor fornecedor= new Fornecedor();
				preencheFornecedor(fornecedor, rs);
				fornecedorList.add(fornecedor);
			}
			return fornecedorList;
		}catch(SQLException e){
			throw new RuntimeException();
		}finally{
			// The ResultSet and the statement are closed in separate try blocks. A failure on the
			// first, including a null rs when preparing or executing threw, still lets the second
			// close run.
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}

	@Override
	public List<Fornecedor> listaAtivos() {
		PreparedStatement stmt= null;
		ResultSet rs = null;
		try{
			// Only rows whose codDesativado is 0 are returned. preencheFornecedor reads that same
			// column as the desativado boolean, so these suppliers all come back with desativado
			// false.
			String sql="SELECT * FROM fornecedor WHERE codDesativado = 0;";
			stmt=conDB.prepareStatement(sql);
			rs=stmt.executeQuery();
			List<Fornecedor> fornecedorList= new ArrayList<>();
			while (rs.next()){
				Fornecedor fornecedor= new Fornecedor();
				preencheFornecedor(fornecedor, rs);
				fornecedorList.add(fornecedor);
			}
			return fornecedorList;
		}catch(SQLException e){
			throw new RuntimeException();
		}finally{
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}

	@Override
	public Map<Integer,Fornecedor> mapeiaComCodFornecedor() {
		PreparedStatement stmt= null;
		ResultSet rs = null;
		try{
			String sql="SELECT * FROM fornecedor;";
			stmt=conDB.prepareStatement(sql);
			rs=stmt.executeQuery();
			Map<Integer,Fornecedor> fornecedorMap= new HashMap<>();
			while (rs.next()){
				Fornecedor fornecedor= new Fornecedor();
				preencheFornecedor(fornecedor, rs);
				// Rows are keyed by the int code read from codFornec, so a duplicate code keeps
				// only the last row read.
				fornecedorMap.put(fornecedor.getCodFornecedor(),fornecedor);
			}
			return fornecedorMap;
		}catch(SQLException e){
			throw new RuntimeException();
		}finally{
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}

	@Override
	public Fornecedor buscaPorCodFornecedor(long codFornecedor) {
		PreparedStatement stmt= null;
		ResultSet rs = null;
		try{
			String sql="SELECT * FROM fornecedor WHERE CodFornec = ?;";
			stmt=conDB.prepareStatement(sql);
			stmt.setLong(1, codFornecedor);
			rs=stmt.executeQuery();
			Fornecedor fornecedor;
			// Only the first matching row is used; with no match the method returns null rather
			// than throwing.
			if(rs.next()){
				fornecedor= new Fornecedor();
				preencheFornecedor(fornecedor, rs);
			}else{
				fornecedor=null;
			}
			return fornecedor;
		}catch(SQLException e){
			e.printStackTrace();
			throw new RuntimeException();
		}finally{
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}
	
	@Override
	public Fornecedor buscaPorNome(String nome) {
		PreparedStatement stmt= null;
		ResultSet rs = null;
		try{
			String sql="SELECT * FROM fornecedor WHERE nome = ?;";
			stmt=conDB.prepareStatement(sql);
			stmt.setString(1, nome);
			rs=stmt.executeQuery();
			Fornecedor fornecedor;
			// The name match is exact through =. When several suppliers share the name, only the
			// first row the database returns is mapped, and no match yields null.
			if(rs.next()){
				fornecedor= new Fornecedor();
				preencheFornecedor(fornecedor, rs);
			}else{
				fornecedor=null;
			}
			return fornecedor;
		}catch(SQLException e){
			throw new RuntimeException();
		}finally{
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}
	/**
	 * Copies every column the queries need from the current row into the given object, so callers
	 * must have advanced rs with next() first. Each column named here has to be present in the
	 * result, which holds because every query in this class selects *.
	 */
	private void preencheFornecedor(Fornecedor fornecedor, ResultSet rs) throws SQLException {
        fornecedor.setBairro(rs.getString("bairro"));
        fornecedor.setCelular(rs.getString("celular"));
        fornecedor.setCep(rs.getString("cep"));
        fornecedor.setCidade(rs.getString("cidade"));
        fornecedor.setCnpj(rs.getString("cnpj"));
        fornecedor.setCodFornecedor(rs.getInt("codFornec"));
        fornecedor.setCodMunicipio(rs.getString("codMunicipio"));
        fornecedor.setComplemento(rs.getString("complemento"));
        fornecedor.setContato(rs.getString("contato"));
        fornecedor.setDesativado(rs.getBoolean("codDesativado"));
        fornecedor.setEmail(rs.getString("email"));
        fornecedor.setEndereco(rs.getString("endereco"));
        fornecedor.setFax(rs.getString("fax"));
        fornecedor.setFone(rs.getString("fone"));
        fornecedor.setIe(rs.getString("ie"));
        fornecedor.setNome(rs.getString("nome"));
        fornecedor.setNumero(rs.getString("numero"));
        fornecedor.setTipo(rs.getInt("tipo"));
        fornecedor.setUf(rs.getString("uf"));
	}

}
