/*
 * Reads and writes rows of fornecedordopedido, which link a supplier to an order identified by
 * operator code and order number. The JDBC connection is owned by the caller and never closed by
 * this class. The three reads filter on codOperadorDoPedido and codPedido and build objects
 * through criaFornecedorDoPedido, while inserir writes the same columns and hands back the
 * generated key. SQL failures are printed and rethrown as an unchecked RuntimeException.
 */
package dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.zalrinix.modelo.FornecedorDoPedido;

public class FornecedorDoPedidoDAOJDBC implements FornecedorDoPedidoDAO {
	
	private Connection conDB;

	public FornecedorDoPedidoDAOJDBC(Connection conDB) {
		super();
		this.conDB = conDB;
	}

	@Override
	public Map<Integer, FornecedorDoPedido> mapeiaPorCotacaoComNregVendedor(Long codInternoOperador, Long nPedido) {
		PreparedStatement stmt= null;
		ResultSet rs = null;
		try{
			String sql="SELECT * FROM fornecedordopedido WHERE codOperadorDoPedido = ? AND codPedido = ?;";
			stmt=conDB.prepareStatement(sql);
			// The boxed Long arguments are unboxed by setLong, so a null operator code or order
			// number throws NullPointerException before the query runs.
			stmt.setLong(1, codInternoOperador);
			stmt.setLong(2, nPedido);
			rs=stmt.executeQuery();
			Map<Integer, FornecedorDoPedido> fornecedorDoPedidoMap= new HashMap<>();
			while (rs.next()){
				FornecedorDoPedido fornecedorDoPedido= criaFornecedorDoPedido(rs);
				// Rows are keyed by nreg_vendedor, so if two rows for the same order share a
				// vendor number, only the last one read stays in the map.
				fornecedorDoPedidoMap.put(fornecedorDoPedido.getnRegVendedor(),fornecedorDoPedido);
			}
			return fornecedorDoPedidoMap;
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
	public List<FornecedorDoPedido> listaPorCotacao(Long codInternoOperador, Long nPedido) {
		PreparedStatement stmt= null;
		ResultSet rs = null;
		try{
			// Uses the same filter as mapeiaPorCotacaoComNregVendedor, but every row is kept in
			// result order, duplicates included.
			String sql="SELECT * FROM fornecedordopedido WHERE codOperadorDoPedido = ? AND codPedido = ?;";
			stmt=conDB.prepareStatement(sql);
			stmt.setLong(1, codInternoOperador);
			stmt.setLong(2, nPedido);
			rs=stmt.executeQuery();
			List<FornecedorDoPedido> fornecedorDoPedidoList= new ArrayList<>();
			while (rs.next()){
				FornecedorDoPedido fornecedorDoPedido= criaFornecedorDoPedido(rs);
				fornecedorDoPedidoList.add(fornecedorDoPedido);
			}
			return fornecedorDoPedidoList;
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
	public long inserir(FornecedorDoPedido fornecedorDoPedido) {
		PreparedStatement stmt= null;
		ResultSet rs = null;
        try {
			String sql="INSERT INTO fornecedordopedido (codfornecedor, nreg_vendedor, nomefornecedor, codPedido, codOperadorDoPedido, loginacesso, senhaacesso, indliberado, podeOfertar) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			// RETURN_GENERATED_KEYS asks the driver to expose the key generated for the new row,
			// which is read back into nReg after execute.
			stmt=conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			// Parameter indexes follow the column order in the INSERT list, so adding or
			// reordering a column means renumbering these calls.
			stmt.setLong(1, fornecedorDoPedido.getCodFornecedor());
			stmt.setInt(2, fornecedorDoPedido.getnRegVendedor());
			stmt.setString(3, fornecedorDoPedido.getNome());
			stmt.setLong(4, fornecedorDoPedido.getCodPedido());
			stmt.setLong(5, fornecedorDoPedido.getCodOperadorDoPedido());
			stmt.setString(6,fornecedorDoPedido.getLoginAcesso());
			stmt.setString(7, fornecedorDoPedido.getSenhaAcesso());
			stmt.setInt(8, fornecedorDoPedido.getIndLiberado());
			stmt.setInt(9, fornecedorDoPedido.getPodeOfertar());
			stmt.execute();
			rs=stmt.getGeneratedKeys();
			Long nReg=null;
			// Only the first generated key is read, since the statement inserts a single row.
			if(rs.next()){
				nReg=rs.getLong(1);
			}
			return nReg;
		} catch (SQLException e) {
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
	public FornecedorDoPedido buscaPorOperadorPedidoEVendedor(Long codInternoOperador, Long nPedido,
			Integer nRegVendedor) {
		PreparedStatement stmt= null;
		ResultSet rs = null;
		try{
			String sql="SELECT * FROM fornecedordopedido WHERE codOperadorDoPedido = ? AND codPedido = ? AND nreg_vendedor = ?;";
			stmt=conDB.prepareStatement(sql);
			stmt.setLong(1, codInternoOperador);
			stmt.setLong(2, nPedido);
			// nRegVendedor is unboxed by setInt, so it must also be non-null.
			stmt.setInt(3, nRegVendedor);
			rs=stmt.executeQuery();
			FornecedorDoPedido fornecedorDoPedido=null;
			// At most one row is mapped; with no match the result stays null.
			if(rs.next()){
				fornecedorDoPedido=criaFornecedorDoPedido(rs);
			}
			return fornecedorDoPedido;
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
	 * Builds a fresh object from the current row, which the caller must already have positioned
	 * with next(). It reads nreg along with every column that inserir writes.
	 */
	private FornecedorDoPedido criaFornecedorDoPedido(ResultSet rs) throws SQLException {
		FornecedorDoPedido fornecedorDoPedido= new FornecedorDoPedido();
		fornecedorDoPedido.setCodFornecedor(rs.getLong("codfornecedor"));
		fornecedorDoPedido.setCodOperadorDoPedido(rs.getLong("codOperadorDoPedido"));
		fornecedorDoPedido.setCodPedido(rs.getLong("codPedido"));
		fornecedorDoPedido.setIndLiberado(rs.getInt("indliberado"));
		fornecedorDoPedido.setLoginAcesso(rs.getString("loginacesso"));
		fornecedorDoPedido.setNome(rs.getString("nomefornecedor"));
		fornecedorDoPedido.setnReg(rs.getLong("nreg"));
		fornecedorDoPedido.setnRegVendedor(rs.getInt("nreg_vendedor"));
		fornecedorDoPedido.setPodeOfertar(rs.getInt("podeOfertar"));
		fornecedorDoPedido.setSenhaAcesso(rs.getString("senhaacesso"));
		return fornecedorDoPedido;
	}

}
