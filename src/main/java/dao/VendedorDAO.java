/*
 * Declares seller persistence: fetch, edit and insert by record number, batch fetches as a list or
 * a map, and listings filtered by active state or by quotation winner.
 */
package dao;

import java.util.List;
import java.util.Map;

import models.Vendedor;

public interface VendedorDAO {

    Vendedor buscaPorNReg(Integer nReg);

    void edita(Vendedor vendedor);

    Integer adiciona(Vendedor vendedor);

    Map<Integer, Vendedor> mapeiaPorNRegs(int[] nRegs);

    List<Vendedor> listaPorNRegs(int[] nRegs);

    List<Vendedor> lista();

    List<Vendedor> listaAtivos();

    List<Vendedor> listaDesativados();

    List<Vendedor> listaVencedoresDaCotacao(long nCotacao);

}
