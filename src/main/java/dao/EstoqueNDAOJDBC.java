/*
 * Reads stock rows over a JDBC connection supplied by the caller and turns each into an EstoqueN,
 * collected into a map keyed by barcode. The connection is kept in a field and never closed here,
 * so its lifetime belongs to the caller.
 */
package dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import models.EstoqueN;

public class EstoqueNDAOJDBC implements EstoqueNDAO {
	private Connection conDB;

	public EstoqueNDAOJDBC(Connection conDB) {
		super();
		this.conDB = conDB;
	}

	@Override
	public Map<String, EstoqueN> mapeiaComCodigoBarraPorLoja(int nLoja) {
		PreparedStatement stmt= null;
		ResultSet rs = null;
		try{
			String sql="SELECT nReg, codigoBarra, qtd FROM estoquen?;";
			stmt=conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			rs=stmt.executeQuery();
			Map<String, EstoqueN> estoqueNList= new HashMap<>();
			while (rs.next()){
				// Each row is keyed by its codigoBarra, so if two rows share a barcode the later
				// one replaces the earlier one in the HashMap.
				estoqueNList.put(rs.getString("codigoBarra"), criaEstoqueN(rs,nLoja));
			}
			return estoqueNList;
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

	/**
	 * nLoja comes from the caller rather than from the row, so every entity in one result carries
	 * the requested store number.
	 */
	private EstoqueN criaEstoqueN(ResultSet rs, int nLoja) throws SQLException {
		EstoqueN estoqueN=new EstoqueN();
		estoqueN.setCodigoBarra(rs.getString("codigoBarra"));
		estoqueN.setnReg(rs.getInt("nReg"));
		estoqueN.setnLoja(nLoja);
		estoqueN.setQtd(rs.getDouble("qtd"));
		return estoqueN;
	}

}
