package dao;

import java.util.List;

import models.Vendedor;

public interface VendedorDAO {
	
	public Vendedor buscaPorNReg(Integer nReg);
	
	public void edita(Vendedor vendedor);
	
	public Integer adiciona(Vendedor vendedor);
	
	public List<Vendedor> lista();
	
	public List<Vendedor> listaAtivos();
	
	public List<Vendedor> listaDesativados();

}
