package dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import models.Vendedor;

public class VendedorDAOJDBC implements VendedorDAO{
	
	private Connection conDB;
	
	public VendedorDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}
	
	@Override
	public Vendedor buscaPorNReg(Integer nReg) {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT v.*, f.* FROM vendedor v LEFT JOIN central.fornecedor f ON v.codfornecedor = f.codFornec WHERE v.nReg = ?;";
			
			stmt = conDB.prepareStatement(sql);
			
			stmt.setInt(1, nReg);
			
			rs = stmt.executeQuery();
			
			Vendedor vendedor = null;
			
			while(rs.next()) {
				vendedor = new Vendedor();
				
				vendedor.setnReg(rs.getInt("v.nReg"));
				vendedor.setNome(rs.getString("v.nome"));
				vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
				vendedor.setEmail(rs.getString("v.email"));
				vendedor.setAtivado(rs.getBoolean("v.ativado"));
				vendedor.setNomeFornecedor(rs.getString("f.nome"));
			}
			
			return vendedor;
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} finally {
			try {
				rs.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			
			try {
				stmt.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
		
	}
	
	@Override
	public void edita(Vendedor vendedor) {
		
		PreparedStatement stmt = null;
		
		try {
			
			String sql = "UPDATE vendedor SET nome = ?, email = ?, ativado = ? WHERE nReg = ?;";
			
			stmt = conDB.prepareStatement(sql);
			
			stmt.setString(1, vendedor.getNome());
			stmt.setString(2, vendedor.getEmail());
			stmt.setBoolean(3, vendedor.isAtivado());
			stmt.setInt(4, vendedor.getnReg());
			
			stmt.execute();
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} finally {
			try {
				stmt.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
	}
	
	@Override
	public Integer adiciona(Vendedor vendedor) {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "INSERT INTO vendedor (codFornecedor, nome, email) VALUES (?, ?, ?);";
			
			stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			
			stmt.setLong(1, vendedor.getCodFornecedor());
			stmt.setString(2, vendedor.getNome());
			stmt.setString(3, vendedor.getEmail());
			
			stmt.execute();
			
			rs = stmt.getGeneratedKeys();
			
			Integer nReg = null;
			
			while(rs.next()) {
				nReg = rs.getInt(1);
			}
			
			return nReg;
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} finally {
			try {
				rs.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			
			try {
				stmt.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
		
	}
	
	@Override
	public List<Vendedor> lista() {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT v.*, f.* FROM vendedor v LEFT JOIN central.fornecedor f ON v.codfornecedor = f.codFornec;";
			
			stmt = conDB.prepareStatement(sql);
			
			rs = stmt.executeQuery();
			
			List<Vendedor> vendedores = new ArrayList<>();
			
			while(rs.next()) {
				
				Vendedor vendedor = new Vendedor();
				
				vendedor.setnReg(rs.getInt("v.nReg"));
				vendedor.setNome(rs.getString("v.nome"));
				vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
				vendedor.setEmail(rs.getString("v.email"));
				vendedor.setAtivado(rs.getBoolean("v.ativado"));
				vendedor.setNomeFornecedor(rs.getString("f.nome"));
				
				vendedores.add(vendedor);
			}
			
			return vendedores;
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} finally {
			try {
				rs.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			
			try {
				stmt.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
		
	}
	
	@Override
	public List<Vendedor> listaAtivos() {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT v.*, f.* FROM vendedor v LEFT JOIN central.fornecedor f ON v.codfornecedor = f.codFornec WHERE v.ativado = true;";
			
			stmt = conDB.prepareStatement(sql);
			
			rs = stmt.executeQuery();
			
			List<Vendedor> vendedores = new ArrayList<>();
			
			while(rs.next()) {
				
				Vendedor vendedor = new Vendedor();
				
				vendedor.setnReg(rs.getInt("v.nReg"));
				vendedor.setNome(rs.getString("v.nome"));
				vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
				vendedor.setEmail(rs.getString("v.email"));
				vendedor.setAtivado(rs.getBoolean("v.ativado"));
				vendedor.setNomeFornecedor(rs.getString("f.nome"));
				
				vendedores.add(vendedor);
			}
			
			return vendedores;
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} finally {
			try {
				rs.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			
			try {
				stmt.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
		
	}
	
	@Override
	public List<Vendedor> listaDesativados() {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT v.*, f.* FROM vendedor v LEFT JOIN central.fornecedor f ON v.codfornecedor = f.codFornec WHERE v.ativado = false;";
			
			stmt = conDB.prepareStatement(sql);
			
			rs = stmt.executeQuery();
			
			List<Vendedor> vendedores = new ArrayList<>();
			
			while(rs.next()) {
				
				Vendedor vendedor = new Vendedor();
				
				vendedor.setnReg(rs.getInt("v.nReg"));
				vendedor.setNome(rs.getString("v.nome"));
				vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
				vendedor.setEmail(rs.getString("v.email"));
				vendedor.setAtivado(rs.getBoolean("v.ativado"));
				vendedor.setNomeFornecedor(rs.getString("f.nome"));
				
				vendedores.add(vendedor);
			}
			
			return vendedores;
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} finally {
			try {
				rs.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			
			try {
				stmt.close();
			} catch(Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
		
	}

}
